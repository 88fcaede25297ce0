/*
 * Stand-in for Google Play services' LocationRequest (the services app is a host program these
 * machines lack): what a location update request asks for. The stand-in serves every request
 * from the GPS provider, at most one fix per interval, so the priority and the batching wait
 * change nothing.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 1;

    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
