/*
 * Shows the start screen and sends the user on to other screens. onCreate registers the "home"
 * menu with the base fragment, onCreateView builds a SessionController and inflates the layout,
 * and onViewCreated applies stored settings and wires the buttons to navigation. The controller
 * must exist before onViewCreated reads from it, which holds because Android calls onCreateView
 * first. Each button only navigates to a fixed destination in the navigation graph and passes no
 * arguments.
 */
package com.example.wms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.backend.BaseFragment;
import com.example.backend.SessionController;

public class Home extends BaseFragment {

    SessionController sessionController;

    /**
     * Both parameters are ignored and an empty Bundle is attached, so getArguments() later returns
     * a non-null but empty Bundle.
     */
    public static Home newInstance(String param1, String param2) {
        Home fragment = new Home();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertarMenu("home");
        // The returned Bundle is discarded; nothing in this fragment reads its arguments.
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onViewCreated reads this field straight away, so it has to be assigned before the view
        // is returned.
        sessionController = new SessionController(getContext());

        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_home, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button btExit = view.findViewById(R.id.btExit);
        TextView lbl_home = view.findViewById(R.id.lbl_home);
        Button btBodega = view.findViewById(R.id.btBodega);

        Button btInfo = view.findViewById(R.id.btInfo);
        Button btEntradas= view.findViewById(R.id.btEntradas);
        Button btSalidas= view.findViewById(R.id.btSalidas);
        Button btInvent= view.findViewById(R.id.btInvent);
        // Looked up once from the root view and captured by every click listener below.
        NavController navigation = Navigation.findNavController(view);

        // Language and the label text are applied only when their keys are stored, so without them
        // the layout's own defaults stay in place.
        if (sessionController.hasValue("wms_idioma")) {
           changeLanguage(sessionController.getSharedPreferences("wms_idioma"));
        }
        if (sessionController.hasValue("wms_wName")){
            lbl_home.setText(sessionController.getSharedPreferences("wms_wName"));
        }

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.navigate(R.id.menu_right);
            }
        });


        btBodega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.navigate(R.id.home_mvbodegas);
            }
        });


        btInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.navigate(R.id.searchMenu);
            }
        });


        btEntradas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.navigate(R.id.entradas);
            }
        });


        btInvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.navigate(R.id.listaInvent);
            }
        });


        btSalidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.navigate(R.id.salidas);
            }
        });

    }
}
