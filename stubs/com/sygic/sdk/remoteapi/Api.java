/*
 * Stand-in for the Sygic remote API's Api (the navigation app behind that API is a host program
 * these machines lack): the connection to the navigation app of the given package. connect()
 * succeeds, and reports onServiceConnected, only when that package is installed (PackageManager
 * lookup); isAppRunning() says whether it is installed; show() opens the app by its launch
 * intent. ApiItinerary and ApiNavigation calls need a connection.
 */
package com.sygic.sdk.remoteapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.sygic.sdk.remoteapi.exception.GeneralException;

public class Api {
    private static Api connected;

    private final Context context;
    private final String packageName;
    private final ApiCallback callback;

    private Api(Context context, String packageName, ApiCallback callback) {
        this.context = context;
        this.packageName = packageName;
        this.callback = callback;
    }

    // The service class names the app's remote service; no service is bound here.
    public static Api init(Context context, String packageName, String serviceClass, ApiCallback callback) {
        return new Api(context.getApplicationContext(), packageName, callback);
    }

    public void connect() {
        if (installed()) {
            connected = this;
            callback.onServiceConnected();
        }
    }

    // The flag is not used: the app is brought to the front by its launch intent.
    public void show(boolean bringToFront) throws RemoteException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public boolean isAppRunning() throws RemoteException {
        return installed();
    }

    static void checkConnected() throws GeneralException {
        if (connected == null || !connected.installed()) {
            throw new GeneralException("Service not connected");
        }
    }

    private boolean installed() {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
