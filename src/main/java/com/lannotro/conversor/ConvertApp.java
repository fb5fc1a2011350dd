/*
 * Keeps the running Application in a static field, which is set in onCreate and is null before
 * then.
 */
package com.lannotro.conversor;

import android.app.Application;

public class ConvertApp extends Application {
    public static ConvertApp instance;
    public static ConvertApp getInstance(){
        return  instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
