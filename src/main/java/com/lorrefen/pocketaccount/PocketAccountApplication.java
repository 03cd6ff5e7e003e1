package com.lorrefen.pocketaccount;

import android.app.Application;

import com.lorrefen.pocketaccount.utils.PreferenceManager;

/**
 * Hands the application context to PreferenceManager before any screen reads the logged-in flag.
 */
public class PocketAccountApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.init(this);
    }
}
