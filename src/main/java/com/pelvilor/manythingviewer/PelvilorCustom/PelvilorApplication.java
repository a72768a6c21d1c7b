package com.pelvilor.manythingviewer.PelvilorCustom;

import app.account.AnalyticsLogger;

import android.content.Context;

import o0.b_2;

public class PelvilorApplication extends b_2 {

    public static Context appContext;

    
    @Override
    public void onCreate() {
        
        
        super.onCreate();
        
        // Set once per process here. Static readers that run before onCreate() see null.
        appContext = getApplicationContext();
        
        AnalyticsLogger.initialize(this);

    }
}
