/*
 * Application subclass that stores its context in a static field on create and starts
 * AnalyticsLogger.
 */
package com.pelvilor.manythingviewer.PelvilorCustom;

import app.account.AnalyticsLogger;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class PelvilorApplication extends MultiDexApplication {

    public static Context appContext;

    /**
     * Returns null until onCreate has run and assigned appContext.
     */
    public static PelvilorApplication getInstance() {
        return (PelvilorApplication) appContext;
    }

    
    @Override
    public void onCreate() {
        
        
        super.onCreate();
        
        appContext = getApplicationContext();
        
        AnalyticsLogger.initialize(this);

    }
}
