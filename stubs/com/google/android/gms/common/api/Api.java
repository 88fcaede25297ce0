/*
 * Stand-in for Google Play services' Api (the services app is a host program these machines
 * lack): names a service that a GoogleApiClient is built with (LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {
}
