/*
 * Stand-in for the Sygic remote API's ApiCallback (the navigation app behind that API is a host
 * program these machines lack): told when the connection to the navigation app's service comes
 * and goes, and of the app's events.
 */
package com.sygic.sdk.remoteapi;

public interface ApiCallback {
    void onServiceConnected();

    void onServiceDisconnected();

    void onEvent(int eventId, String data);
}
