/*
 * Hands a stored route to the Sygic navigation app through its remote API. The constructors start
 * the Sygic service and either open the route at once or attach that step to a button, which also
 * sends a "mapR" instant message. open_sygic_n launches the app if it is not running and waits
 * five seconds. open_sygic_t then builds the itinerary from the route's extra point segments with
 * sygic_json_generator, loads and activates it, and later reports Sygic's computed route back as a
 * structured message. The instance flags reconnectTried and restartTried limit the recursive
 * retries after API errors.
 */
package lt.meldavik.fotokameraapp.ShowMessagesInterface;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.sygic.sdk.remoteapi.ApiItinerary;
import com.sygic.sdk.remoteapi.ApiNavigation;
import com.sygic.sdk.remoteapi.exception.GeneralException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lt.meldavik.fotokameraapp.__static_globals__;
import lt.meldavik.fotokameraapp._config;
import lt.meldavik.fotokameraapp.db.fullRoute;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.marsruto_papildomi_taskai;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.smallClass.CheckPackage;
import lt.meldavik.fotokameraapp.smallClass._sygic_service;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.fileStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sygic_truck_new_func implements __static_globals__{
    Context context;
    boolean reconnectTried = false;
    boolean restartTried = false;

    /**
     * Starts the service and immediately opens the route with the given id.
     */
    public sygic_truck_new_func(final Context ctx, final int id)
    {
        context = ctx;

        //Paleidziam sygic servisa
        sygic_is_connected();
        open_sygic_n(id);
    }

    /**
     * Only wires the button: navigation starts with routeID on tap, while id is the value sent
     * with the "mapR" notice.
     */
    public sygic_truck_new_func(final Context ctx, final int id, final int routeID, ImageButton navButton)
    {
        context = ctx;

        //Paleidziam sygic servisa
        sygic_is_connected();
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pranesame apie navigacijos startavima
                SocketService.sendInstantMessage("mapR", id);

                open_sygic_n(routeID);
            }
        });
    }
    /**
     * If Sygic is already running, the route is loaded at once and the retry flags keep their
     * current values. Otherwise the fleet package is preferred over the truck package. A missing
     * package leaves intent null, so no activity starts, but the delayed attempt still runs.
     */
    public void open_sygic_n(final int routeID){
        if( _sygic_service.isAppRunning() ) {
            open_sygic_t(routeID);
        }else {
            Intent intent;
            if(CheckPackage.existed(context,"com.sygic.fleet")){
                intent = context.getPackageManager()
                        .getLaunchIntentForPackage("com.sygic.fleet");
            }else
                intent = context.getPackageManager()
                        .getLaunchIntentForPackage("com.sygic.truck");
            if (intent != null) {
                context.startActivity(intent);
            }
            //uzlaukiam 5 sekundes kol atsidarys sygic
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Resets the flags so the delayed attempt gets its own single retries.
                    reconnectTried = false;
                    restartTried = false;
                    open_sygic_t(routeID);
                }
            }, 5000);
        }
    }

    /**
     * Paleidziam sygic servisa
     */
    public void sygic_is_connected() {
        _sygic_service.startService(context);
    }
    /**
     * Announces the navigation to the server, collects the segment strings from the route's extra
     * points, converts them into itinerary JSON and loads it as "itin-63". ilgis, the summed
     * string length, picks the report delay. API failures trigger a reconnect and a new call to
     * this method, limited by the instance's retry flags.
     */
    public void open_sygic_t(final int routeID){
        try {
            send.struct(new JSONObject().put("navigacija", "sygicTruck_tikslus").put("route_id", routeID).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String prepare_line;

        List<marsruto_papildomi_taskai> marsruto_papildomi_taskais = new marsruto_papildomi_taskai().get(routeID);

        ArrayList<String> jsonStringArr = new ArrayList<String>();
        int ilgis = 0;
        String data_marsrutui = "";
        for (marsruto_papildomi_taskai val : marsruto_papildomi_taskais) {
            if (val.encoded_array_json != null) {
                // Null strings and those of ten characters or fewer are dropped, so they neither
                // count toward ilgis nor produce a segment.
                if (val.encoded_array_json.length() > 10) {
                    ilgis += val.encoded_array_json.length();
                    data_marsrutui = val.encoded_array_json;
                    jsonStringArr.add(data_marsrutui);
                }
            }
        }

        if(jsonStringArr.size() > 0)
            prepare_line = jsonStringArr.get(jsonStringArr.size()-1);

        // prepare stays empty; the generator receives it alongside the segment strings.
        final ArrayList<tmpArr> prepare = new ArrayList<>();
        fullRoute route = new mapData().getRouteById(routeID);
        route.getPoints();

        sygic_json_generator sygicJsonGenerator = new sygic_json_generator(prepare, jsonStringArr);
        String jsonTxt = sygicJsonGenerator.prepared();

        try {
            (new _config(context)).set_last_route_id(routeID);
            _sygic_service.show();
            try {
                fileStream fs = new fileStream();
                // Keeps a copy of the itinerary text in json.txt before it is handed to Sygic.
                fs.writeFileTxt("json.txt", jsonTxt);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The itinerary is registered under a fixed name, so every call reuses "itin-63", and
            // setRoute then makes it the active route.
            ApiItinerary.addItinerary(jsonTxt, "itin-63", 0);
            ApiItinerary.setRoute("itin-63", 0, 0);


            // Reads Sygic's route status and the route's polygon points and sends them with the
            // route id. Any API or JSON failure is reported through printError instead.
            Runnable reportRoute =
                    new Runnable() {
                        @Override
                        public void run() {
                            JSONObject o = new JSONObject();

                            try {
                                o.put("sygicRoute", 1);

                                String status = ApiNavigation.getRouteStatus(0);
                                String d = ApiNavigation.getRoute(1, 0, 0);
                                JSONObject routeJson = new JSONObject(d);
                                JSONArray points = routeJson.getJSONObject("polygon").getJSONObject("lineString").getJSONArray("points");
                                o.put("points", points);
                                o.put("status", new JSONObject(status));
                                o.put("route_id", routeID);
                                send.struct(o.toString());
                            } catch (GeneralException | JSONException e) {
                                e.printStackTrace();
                                printError(e.getMessage());
                            }
                        }
                    };

            // Example: segments totalling 15000 characters are reported after 30 s, and 25000
            // characters after 120 s.
            new Handler(context.getMainLooper()).postDelayed(reportRoute, ilgis < 20000 ? 30000 : 120000);
        } catch (GeneralException e) {
            e.printStackTrace();
            String errorMessage = e.getMessage();
            // Example: a message containing "waypoint [3] is not reachable" toasts the text
            // between the markers, "3". Because indexOf must be above zero, a message that starts
            // with the marker shows no toast.
            if(errorMessage.indexOf("waypoint [") > 0 && errorMessage.indexOf("] is not reachable") > 0){
                alert.toast(context, "Taškas "+errorMessage.substring(errorMessage.indexOf("waypoint [")+10,errorMessage.indexOf("] is not reachable")).trim()+" nepsiekiamas");
            }

            //Bandome vel prisijungti
            _sygic_service.mApi.connect();
            // The first failure reconnects and retries once; later failures fall through to the
            // restart check.
            if(!reconnectTried){
                reconnectTried = true;
                open_sygic_t(routeID);
            }else {
                // A "Remote Exception" drops the API handle and restarts the service before trying
                // again, once.
                if(!restartTried && e.getMessage().indexOf("Remote Exception") > -1){
                    restartTried = true;
                    _sygic_service.mApi = null;
                    _sygic_service.startService(context);
                    open_sygic_t(routeID);
                }else {
                    alert.toast(context, "error 1");
                    Log.e("IllegalStateException", "ERROR");
                    printError(e.getLocalizedMessage());
                }

                // Runs in both inner branches, including after a restart retry has returned.
                try {
                    fileStream fs = new fileStream();
                    fs.writeFileTxt("error.txt", e.getLocalizedMessage());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            //Bandome vel prisijungti
            _sygic_service.mApi.connect();
            // Shares reconnectTried with the GeneralException path, so there is at most one
            // reconnect retry per instance until the delayed launch path resets the flag.
            if(!reconnectTried){
                reconnectTried = true;
                open_sygic_t(routeID);
            }else {
                alert.toast(context, "error 2");
                Log.e("IllegalStateException", "ERROR\n ");
                e.printStackTrace();
                printError(e.getLocalizedMessage());
                try {
                    fileStream fs = new fileStream();
                    fs.writeFileTxt("error.txt", e.getLocalizedMessage());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
        }
    }
    /**
     * Reports an error to the server together with the route id last saved through _config, which
     * open_sygic_t sets before calling the API.
     */
    void printError(String error){
        try {
            send.struct(new JSONObject().put("sygicRoute",1).put("error",error).put("route_id",new _config(context).last_route_id()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Plain holder of a point's status, type and coordinates; the only list of them built in this
     * file is empty.
     */
    class tmpArr{
        int status;
        int type;
        double lat;
        double lng;

        public tmpArr(int status, int type, double lat, double lng){
            this.status = status;
            this.type = type;
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public String toString() {
            return "tmpArr{" +
                    "status=" + status +
                    ", type=" + type +
                    ", lat=" + lat +
                    ", lng=" + lng +
                    '}';
        }
    }
}
