/*
 * Stand-in for the Sygic remote API's ApiNavigation (the navigation app behind that API is a host
 * program these machines lack): answers from the route that ApiItinerary.setRoute set. getRoute
 * gives its points under polygon.lineString.points: each route part's start waypoint (the first
 * part's), road points and end waypoint, in order, as the itinerary's {"lat","lon"} objects (a
 * point repeating the one before it is given once). getRouteStatus gives the route's name and
 * its waypoint and point counts. Both need a connected Api and throw GeneralException while no
 * route is set. The time limits and the other arguments are not used.
 */
package com.sygic.sdk.remoteapi;

import com.sygic.sdk.remoteapi.exception.GeneralException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiNavigation {
    private ApiNavigation() {
    }

    public static String getRouteStatus(int maxTime) throws GeneralException {
        JSONObject route = route();
        JSONArray parts = route.optJSONArray("routeParts");
        int waypoints = 0;
        for (int i = 0; parts != null && i < parts.length(); i++) {
            JSONObject part = parts.optJSONObject(i);
            if (part.has("waypointFrom")) waypoints++;
            if (part.has("waypointTo")) waypoints++;
        }
        try {
            return new JSONObject().put("name", route.optString("name"))
                    .put("waypoints", waypoints).put("points", points(route).length()).toString();
        } catch (JSONException e) {
            throw new GeneralException(e.getMessage());
        }
    }

    public static String getRoute(int flags, int options, int maxTime) throws GeneralException {
        JSONObject route = route();
        try {
            return new JSONObject().put("polygon", new JSONObject()
                    .put("lineString", new JSONObject().put("points", points(route)))).toString();
        } catch (JSONException e) {
            throw new GeneralException(e.getMessage());
        }
    }

    private static JSONObject route() throws GeneralException {
        Api.checkConnected();
        if (ApiItinerary.route == null) throw new GeneralException("No route");
        return ApiItinerary.route;
    }

    private static JSONArray points(JSONObject route) {
        JSONArray points = new JSONArray();
        JSONArray parts = route.optJSONArray("routeParts");
        for (int i = 0; parts != null && i < parts.length(); i++) {
            JSONObject part = parts.optJSONObject(i);
            point(points, part.optJSONObject("waypointFrom"));
            JSONArray roads = part.optJSONArray("roads");
            for (int r = 0; roads != null && r < roads.length(); r++) {
                JSONArray roadPoints = roads.optJSONObject(r).optJSONArray("points");
                for (int p = 0; roadPoints != null && p < roadPoints.length(); p++) {
                    point(points, roadPoints.optJSONObject(p));
                }
            }
            point(points, part.optJSONObject("waypointTo"));
        }
        return points;
    }

    // A point equal to the one before it (a waypoint that its road begins or ends with) is
    // given once.
    private static void point(JSONArray points, JSONObject from) {
        if (from == null) return;
        JSONObject last = points.optJSONObject(points.length() - 1);
        if (last != null && last.optInt("lat") == from.optInt("lat") && last.optInt("lon") == from.optInt("lon")) return;
        try {
            points.put(new JSONObject().put("lat", from.optInt("lat")).put("lon", from.optInt("lon")));
        } catch (JSONException ignored) {
            // put only fails on NaN or infinite numbers; ints are neither
        }
    }
}
