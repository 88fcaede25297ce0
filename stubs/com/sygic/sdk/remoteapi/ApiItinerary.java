/*
 * Stand-in for the Sygic remote API's ApiItinerary (the navigation app behind that API is a host
 * program these machines lack): keeps the itineraries (JSON) given by name, and makes the named
 * one the route that ApiNavigation answers from. Needs a connected Api; an unknown name or JSON
 * that doesn't parse throws GeneralException. The time limits are not used.
 */
package com.sygic.sdk.remoteapi;

import com.sygic.sdk.remoteapi.exception.GeneralException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class ApiItinerary {
    private static final Map<String, JSONObject> itineraries = new HashMap<>();
    static JSONObject route;

    private ApiItinerary() {
    }

    public static void addItinerary(String json, String name, int maxTime) throws GeneralException {
        Api.checkConnected();
        if (json == null) throw new GeneralException("Itinerary " + name + " is empty");
        try {
            itineraries.put(name, new JSONObject(json));
        } catch (JSONException e) {
            throw new GeneralException("Itinerary " + name + ": " + e.getMessage());
        }
    }

    // The flags are not used: the itinerary becomes the route as it is.
    public static void setRoute(String name, int flags, int maxTime) throws GeneralException {
        Api.checkConnected();
        JSONObject itinerary = itineraries.get(name);
        if (itinerary == null) throw new GeneralException("No itinerary " + name);
        route = itinerary;
    }
}
