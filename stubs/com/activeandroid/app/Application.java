/*
 * Stand-in for ActiveAndroid's Application (no registry serves that library): the application
 * class that the manifest names. It opens the database when the app starts.
 */
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
