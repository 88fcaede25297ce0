/*
 * Builds a JSON itinerary for the Sygic remote API from a list of route segment strings, each a
 * JSON array of [lat, lon] pairs. Waypoints come from the first point of the first segment and the
 * last point of every segment, so n segments give n + 1 waypoints typed start, via and finish.
 * CreateJsonItinerary turns each consecutive pair of waypoints into a route part built by
 * createWaypoint and createRoutepart, attaching that segment's polyline under "roads". prepared()
 * returns the serialized result, or null on a JSON failure, with coordinates scaled to integers by
 * point().
 */
package lt.meldavik.fotokameraapp.ShowMessagesInterface;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sygic_json_generator{
    /**
     * When false, createRoutepart leaves the "roads" polyline out of every route part.
     */
    boolean itraukti_polyline = true;
    /**
     * When true, route part c reads segment c - 2 and the first part carries no polyline; when
     * false, part c reads segment c - 1.
     */
    boolean pridetiPirmaTaska = false;
    ArrayList<TwWaypoint> waypoints = new ArrayList<>();
    ArrayList<String> strJson;

    /**
     * Walks the segment strings and fills waypoints using the same start, via and finish rule that
     * CreateJsonItinerary applies. A segment that fails to parse is logged and skipped.
     */
    public sygic_json_generator(ArrayList<sygic_truck_new_func.tmpArr> keliaujam, ArrayList<String> strs){
        this.strJson = strs;

        for(int i=0;i<this.strJson.size();i++){
            try {
                JSONArray arr= new JSONArray(this.strJson.get(i));

                if(i == 0) {
                    JSONArray mm = arr.getJSONArray(i);
                    waypoints.add(new TwWaypoint(mm.getDouble(0), mm.getDouble(1), "", "", "start"));
                }

                JSONArray m = arr.getJSONArray(arr.length()-1);
                if(i+1 == this.strJson.size()) {
                    waypoints.add(new TwWaypoint(m.getDouble(0), m.getDouble(1), "", "", "finish"));
                }else {
                    waypoints.add(new TwWaypoint(m.getDouble(0), m.getDouble(1), "", "", "via"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds a fresh itinerary from strJson on each call and may return null.
     */
    public String prepared(){
        return CreateJsonItinerary(waypoints, strJson);
    }

    protected class TwWaypoint {
        double lat, lon;
        String dtStart;
        String dtEnd;
        String wpType;    // "start", "finish", "via"
        public TwWaypoint(double lati, double loni, String startTime, String endTime, String type)
        {
            lat = lati; lon = loni;
            dtStart = startTime;
            dtEnd = endTime;
            wpType = type;
        }
    }

    /**
     * Returns a waypoint object with a fixed hitRadius of 200. A timeWindow with stopDelay 180 is
     * added whenever both times are non-null, which includes the empty strings this class passes.
     * Returns null if a put fails.
     */
    protected JSONObject createWaypoint(double lat, double lon, String dtStart, String dtEnd, int wp_id, String type)
    {
        int latPoint = point(lat);
        int lonPoint = point(lon);

        JSONObject waypoint = new JSONObject();
        try {
            waypoint.put("lat",latPoint);
            waypoint.put("lon",lonPoint);
            waypoint.put("waypointId",wp_id);
            waypoint.put("hitRadius", 200);
            waypoint.put("type",type);
            if((dtStart != null) && (dtEnd != null))
            {
                JSONObject timeWin = new JSONObject();
                timeWin.put("startTime",dtStart);
                timeWin.put("endTime",dtEnd);
                timeWin.put("stopDelay",180);
                waypoint.put("timeWindow",timeWin);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            waypoint = null;
        }
        return waypoint;
    }

    /**
     * Builds one route part from an optional start waypoint, a target waypoint and a segment
     * string. The polyline is added only when itraukti_polyline is set, the string is longer than
     * six characters and it parses to more than two points. Segments of 16000 points or more are
     * thinned to every fifth point, so 20000 points yield 4000. A parse failure returns null.
     */
    protected JSONObject createRoutepart(JSONObject wpFrom, JSONObject wpTo, String roadsJson)
    {
        JSONObject routepart = new JSONObject();
        try {
            if (wpFrom != null)
                routepart.put("waypointFrom", wpFrom);

            routepart.put("waypointTo", wpTo);
            if (itraukti_polyline && roadsJson != null) {
                if (roadsJson.length() > 6) {
                    JSONArray jsonArr_roadsBefore = new JSONArray(roadsJson);
                    int step = 5;
                    JSONArray array = new JSONArray();

                    if(jsonArr_roadsBefore.length() < 16000)
                        step = 1;

                    if (jsonArr_roadsBefore.length() > 2) {
                        for (int i=0, l = jsonArr_roadsBefore.length();i<l;i += step) {
                            JSONArray arr = jsonArr_roadsBefore.getJSONArray(i);
                            JSONObject p = new JSONObject();
                            p.put("lat", point(arr.getDouble(0)));
                            p.put("lon", point(arr.getDouble(1)));

                            array.put(p);
                        }

                        // Wraps the points as [{"points": [...]}], the form stored under "roads".
                        JSONArray pointsArray = new JSONArray("[{ \"points\":" + array.toString() + "}]");
                        routepart.put("roads", pointsArray);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            routepart = null;
        }

        return routepart;
    }

    /**
     * Rebuilds the waypoint list from jsonStringArr into waypoints2, then emits one route part per
     * consecutive pair. jsonStringArr must be non-empty: the log call reads element 0, and the
     * resulting IndexOutOfBoundsException is not caught here.
     */
    protected String CreateJsonItinerary(ArrayList<TwWaypoint> waypoints, ArrayList<String> jsonStringArr) {
        JSONObject itinerary = null;
        ArrayList<TwWaypoint> waypoints2 = new ArrayList<>();

        try {
            JSONArray routesArray = new JSONArray();
            Log.e("jsonStringArr", jsonStringArr.get(0));
            for(int i= 0,l=jsonStringArr.size();i < l;i++) {
                String jsonStringNew = jsonStringArr.get(i);
                try {
                    JSONArray arr1 = new JSONArray(jsonStringNew);

                    if(i == 0) {
                        JSONArray mm = arr1.getJSONArray(0);
                        double lat = mm.getDouble(0);
                        double lon = mm.getDouble(1);

                        waypoints2.add(new TwWaypoint(lat, lon, "", "", "start"));
                    }


                    // The last pair of each segment becomes a via waypoint, or the finish for the
                    // last segment. A segment that fails to parse adds no waypoint.
                    JSONArray m = arr1.getJSONArray(arr1.length() - 1);
                    if(i+1 == l) {
                        double lat = m.getDouble(0);
                        double lon = m.getDouble(1);

                        waypoints2.add(new TwWaypoint(lat, lon, "", "", "finish"));
                    }else {
                        double lat = m.getDouble(0);
                        double lon = m.getDouble(1);

                        waypoints2.add(new TwWaypoint(lat, lon, "", "", "via"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String jsonRoads = null;

            int wpCnt = waypoints2.size();
            // Example: three segments give four waypoints, so c runs from 1 to 3. Part 1 carries
            // waypoint 0 as start plus waypoint 1, parts 2 and 3 carry only their target, and
            // waypoint 3 is the finish. With fewer than two waypoints, routeParts stays empty.
            if(wpCnt > 1)
            {
                JSONObject wpFrom = null;
                JSONObject wpTo = null;
                String waypointsText = "";
                for(int c = 1; c< wpCnt;c++){
                    int size = jsonStringArr.size();
                    int il = waypoints2.size();

                    Log.e("jsonStringArr", "jsonSize:  "+size+", il:"+il+", c:"+c+", c-2:"+(c-2));
                    if(pridetiPirmaTaska){
                        if(c > 1)
                            jsonRoads = jsonStringArr.get(c-2);
                    }else {
                        jsonRoads = jsonStringArr.get(c-1);
                    }

                    // only the first route part gets a start waypoint
                    if (c == 1)
                        wpFrom = createWaypoint(waypoints2.get(0).lat, waypoints2.get(0).lon,
                                waypoints2.get(0).dtStart, waypoints2.get(0).dtEnd, 0, wpType(0));    // first waypoint
                    else
                        wpFrom = null;

                    // Types are chosen by position through wpType, not from the type stored on
                    // each TwWaypoint, and the waypointId is the index c.
                    if (c == wpCnt-1)
                        wpTo = createWaypoint(waypoints2.get(c).lat, waypoints2.get(c).lon,
                                waypoints2.get(c).dtStart, waypoints2.get(c).dtEnd, c, wpType(1));    // last waypoint
                    else
                        wpTo = createWaypoint(waypoints2.get(c).lat, waypoints2.get(c).lon,
                                waypoints2.get(c).dtStart, waypoints2.get(c).dtEnd, c, wpType(2));

                    waypointsText = waypointsText + (wpFrom != null ? wpFrom : "") + "\n" + wpTo;

                    JSONObject routePart = createRoutepart(wpFrom, wpTo, jsonRoads);    // JSON routepart with points list
                    // A single failed route part makes the whole itinerary null.
                    if(routePart == null)
                        return null;
                    routesArray.put(routePart);
                }

            }

            itinerary = new JSONObject();
            itinerary.put("name","Pickup");
            itinerary.put("version","2.2");
            itinerary.put("routeParts",routesArray);

            return itinerary.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Truncates toward zero after scaling by 100000; for example, 54.687157 becomes 5468715.
     */
    protected int point(double decimalCoord)    // convert decimal geo coord to integer required by JSON
    {
        return (int)(decimalCoord * 100000.0);
    }

    /**
     * Maps 0 to start, 1 to finish and any other index to via.
     */
    protected String wpType(int index)
    {
        String ret = "via";
        if(index == 0) ret = "start";
        if(index == 1) ret = "finish";
        return ret;
    }
}
