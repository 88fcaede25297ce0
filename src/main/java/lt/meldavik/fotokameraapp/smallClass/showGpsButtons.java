/*
 * Binds ImageButtons that open a stored route in different navigation apps. Each binder returns
 * this so calls can be chained, and the hide flags given to the constructor make the matching
 * button GONE with no listener. A typical click sends an instant "mapR" message with the item id
 * and loads the route by routeID from the local database. It then keeps the usable points, hands
 * them to openMapWith, and reports the chosen app with send.struct as JSON such as
 * {"navigacija":"igo","route_id":12}. simpleGMap and google_maps_route ignore the hide flags.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import lt.meldavik.fotokameraapp.ShowMessagesInterface.send;
import lt.meldavik.fotokameraapp.ShowMessagesInterface.sygic_truck_new_func;
import lt.meldavik.fotokameraapp.__static_globals__;
import lt.meldavik.fotokameraapp.db.fullRoute;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.map.GMapsActivity;
import lt.meldavik.fotokameraapp.map.openMapWith;
import lt.meldavik.fotokameraapp.map.position;
import lt.meldavik.fotokameraapp.network.SocketService;

import org.json.JSONException;
import org.json.JSONObject;

public class showGpsButtons implements __static_globals__ {

    Context context;
    /**
     * Set once in the constructor; true hides that navigator's button.
     */
    boolean hide_igo, hide_sygic, hide_sygic_truck, hide_ptv;

    public showGpsButtons(Context cont, boolean hide_igo, boolean hide_sygic, boolean hide_sygic_truck, boolean hide_ptv){

        this.context = cont;
        this.hide_igo = hide_igo;
        this.hide_sygic = hide_sygic;
        this.hide_sygic_truck = hide_sygic_truck;
        this.hide_ptv = hide_ptv;

    }

    /**
     * The route is read when the button is clicked, so it reflects the database at that moment.
     */
    public showGpsButtons iGO_navigator(ImageButton button, int routeID, int id){
        if(hide_igo){
            button.setVisibility(View.GONE);
            return this;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent before the route is loaded, so it goes out even if opening the navigator
                // then fails.
                SocketService.sendInstantMessage("mapR",id);
                fullRoute route = new mapData().getRouteById(routeID);
                ArrayList<position> points = new ArrayList<>();
                // Keeps points with status 0 and both coordinates non-zero. A point at lat 54.6,
                // lng 0 is dropped.
                for(mapDataArray point : route.getPoints(true)){
                    if(point.status == 0 && point.lat != 0 && point.lng != 0)
                        points.add(new position(point.lat, point.lng));
                }
                String comment = route.getComment();
                // Only a comment longer than one character is passed on; null or a single
                // character becomes an empty string.
                if(comment != null && comment.length() > 1){

                }else{
                    comment = "";
                }
                new openMapWith(context).igo(points, comment, routeID);

                try {
                    // A JSONException here only prints a stack trace, since the navigator has
                    // already been opened.
                    send.struct(new JSONObject().put("navigacija", "igo").put("route_id", routeID).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        return this;
    }

    public showGpsButtons sygicTruck(ImageButton button, int routeID, int id){

        if(hide_sygic_truck){
            button.setVisibility(View.GONE);
            return this;
        }
        // Unlike the other binders, the route is loaded when the button is set up, and every click
        // reuses that snapshot.
        fullRoute route = new mapData().getRouteById(routeID);
        // When the route asks for the new Sygic flow, sygic_truck_new_func sets up the button and
        // no listener is added here. The toast prefixes 1> and 2> tell a setup failure from a
        // click failure.
        if(route.route.open_with_new_sygic > 0){
            try {
                new sygic_truck_new_func(context, id, routeID, button);
            }catch (Exception ex){
                alert.toast(context, "1> "+ex.getMessage());
            }
            return this;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocketService.sendInstantMessage("mapR",id);
                ArrayList<position> points = new ArrayList<>();
                for(mapDataArray point : route.getPoints(true)){
                    if(point.status == 0 && point.lat != 0 && point.lng != 0)
                        points.add(new position(point.lat, point.lng));
                }
                try {
                    new openMapWith(context).sygicTruck(points, context);
                }catch (Exception ex){
                    alert.toast(context, "2> "+ex.getMessage());
                }
                try {
                    send.struct(new JSONObject().put("navigacija", "sygicTruck").put("route_id", routeID).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        return this;
    }

    public showGpsButtons sygic(ImageButton button, int routeID, int id){

        if(hide_sygic){
            button.setVisibility(View.GONE);
            return this;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as iGO but without the comment, reported as "sygicPaprastas".
                SocketService.sendInstantMessage("mapR",id);
                fullRoute route = new mapData().getRouteById(routeID);
                ArrayList<position> points = new ArrayList<>();
                for(mapDataArray point : route.getPoints(true)){
                    if(point.status == 0 && point.lat != 0 && point.lng != 0)
                        points.add(new position(point.lat, point.lng));
                }
                new openMapWith(context).sygic(points, context);
                try {
                    send.struct(new JSONObject().put("navigacija", "sygicPaprastas").put("route_id", routeID).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        return this;
    }

    public showGpsButtons ptvNavigator(ImageButton button, int routeID, int id){

        if(hide_ptv){
            button.setVisibility(View.GONE);
            return this;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SocketService.sendInstantMessage("mapR",id);
                // PTV is given only the route id; no point list is built here.
                new openMapWith(context).mapGuideNavigator(routeID);

                try {
                    send.struct(new JSONObject().put("navigacija", "ptv").put("route_id", routeID).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return this;
    }

    /**
     * Always active; opens GMapsActivity with the route id in the "routeID" extra.
     */
    public showGpsButtons simpleGMap(ImageButton button, int routeID){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("[simpleGMap]", "CLICKED");
                Intent intent = new Intent(context, GMapsActivity.class);
                intent.putExtra("routeID", routeID);
                context.startActivity(intent);
            }
        });
        return this;
    }

    public showGpsButtons google_maps_route(ImageButton button, int routeID){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullRoute route = new mapData().getRouteById(routeID);
                // Calls getPoints() without the true argument the other binders pass and adds
                // every point unfiltered, so zero coordinates and non-zero statuses reach Google
                // Maps.
                List<mapDataArray> mapSingleRoute = route.getPoints();
                ArrayList<position> start_end= new ArrayList<>();
                for(mapDataArray arr : mapSingleRoute){
                    start_end.add(new position(arr.lat, arr.lng));
                }
                new openMapWith(context).google_maps(start_end, context);
            }
        });
        return this;
    }


}
