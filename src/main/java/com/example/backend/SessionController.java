package com.example.backend;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session values (domain, user, keys, warehouse, language, screen state) in the app's
 * shared preferences. An absent key reads as "".
 */
public class SessionController {
    private final SharedPreferences preferences;

    public SessionController(Context context) {
        preferences = context.getSharedPreferences("wms_session", Context.MODE_PRIVATE);
    }

    public String getSharedPreferences(String key) {
        return preferences.getString(key, "");
    }

    public void putSharedPreferences(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void deleteSharedPreferences(String key) {
        preferences.edit().remove(key).commit();
    }

    public boolean hasValue(String key) {
        return preferences.contains(key);
    }
}
