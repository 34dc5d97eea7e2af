/*
 * Application subclass that stores itself in a static field during onCreate. getInstance returns
 * null until that has run.
 */
package com.DalneRen.GalaxyS20UltraRingtone.utility;

import android.app.Application;

/**
 * The application, reachable from anywhere once it is created.
 */
public class AppController extends Application {

    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
