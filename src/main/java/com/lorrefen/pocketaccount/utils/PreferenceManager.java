package com.lorrefen.pocketaccount.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in flag, kept in SharedPreferences so that it survives a restart. The application
 * hands over its context at start.
 */
public class PreferenceManager {

    private static final String KEY_LOGGED_IN = "isLoggedIn";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("pocket_account", Context.MODE_PRIVATE);
    }

    public static void setLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public static boolean isLoggedIn() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }
}
