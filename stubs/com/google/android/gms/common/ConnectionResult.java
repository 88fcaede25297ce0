/*
 * Stand-in for Google Play services' ConnectionResult (the services app is a host program these
 * machines lack): the result code of the availability check. The stand-in services are always
 * there, so the check answers SUCCESS.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
