/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach the application context.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private static MyApplication gInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize the singleton
        gInstance = this;


    }

    public static MyApplication getInstance(){
        return gInstance;
    }
    public static Context getAppContext() {
        return gInstance.getApplicationContext();
    }
}
