/*
 * Builder around a Google Maps marker. The constructor prepares MarkerOptions at a position, icon,
 * number and infow adjust those options, and show adds them to the map and keeps the returned
 * marker in _marker_. setPosition and hide act on that stored marker, so they need show to run
 * first; before it, _marker_ is null. center and zoom move the camera to the position given to the
 * constructor, not to one passed to setPosition later.
 */
package lt.meldavik.fotokameraapp.map;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Marker {

    private GoogleMap map;
    private LatLng position;
    private Context context;
    private MarkerOptions mark;
    public com.google.android.gms.maps.model.Marker _marker_;
    public int _id;
    public Long get_id;

    public Marker(Context context, LatLng position, GoogleMap map){
        this.position = position;
        this.map = map;
        this.context = context;

        // zIndex 55 draws this marker above markers that have a lower z-index.
        mark = new MarkerOptions().position(position).zIndex(55);
    }

    /**
     * An ID of 0 or less keeps the default pin. Options changed after show do not affect the
     * marker already on the map.
     */
    public Marker icon(final int ID){
        if(ID > 0){
            mark.icon(BitmapDescriptorFactory.fromResource(ID));
        }
        return this;
    }

    public Marker icon(final int ID, int x, int y){
        if(ID > 0){
            mark.icon(BitmapDescriptorFactory.fromResource(ID));
        }
        // anchor takes fractions of the icon size, so integer arguments select a corner. For
        // example, icon(id, 0, 1) puts the bottom-left corner on the position.
        mark.anchor(x, y);
        return this;
    }

    public Marker number(BitmapDescriptor tag){
        mark.icon(tag);
        return this;
    }

    public Marker infow(String desc){
        mark.snippet(desc);

        // The adapter is set on the whole map, so the last infow call decides the info window for
        // every marker on it. Returning null from getInfoWindow keeps the default frame, with the
        // view from getInfoContents placed inside it.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {

                marker.getSnippet();

                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);

                TextView tv = new TextView(context);
                tv.setTextColor(Color.BLACK);
                tv.setText(marker.getSnippet());
                layout.addView(tv);
                return layout;
            }
        });

        return this;
    }

    public Marker center(){
        map.moveCamera(CameraUpdateFactory.newLatLng(position));
        return this;
    }

    public Marker zoom(float value){
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, value));
        return this;
    }

    public Marker setPosition(LatLng pos){
        _marker_.setPosition(pos);
        return this;
    }

    public Marker hide(){
        // _marker_ still points to the removed marker. A later show adds a new marker built from
        // the same options.
        _marker_.remove();
        return this;
    }

    public Marker show(){
        _marker_ = map.addMarker(mark);
        return this;
    }

}
