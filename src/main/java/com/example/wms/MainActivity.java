package com.example.wms;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's only activity: it hosts the navigation graph, whose start destination is the login.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
