/*
 * Broadcast receiver that, for the action track.gps, logs the action and forwards the sendGPS_unic
 * string extra through send.struct as a JSON object under track_gps_unic_id; other actions are
 * ignored.
 */
package lt.meldavik.fotokameraapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lt.meldavik.fotokameraapp.ShowMessagesInterface.send;

import org.json.JSONException;
import org.json.JSONObject;

public class trackingAppResp extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("track.gps")){
            Log.e("EV", intent.getAction()+"\n"+intent.getStringExtra("sendGPS_unic"));
            try {
                // If the extra is missing, getStringExtra returns null and JSONObject.put with
                // null removes the key, so an empty object is sent.
                send.struct(
                        new JSONObject()
                                .put("track_gps_unic_id", intent.getStringExtra("sendGPS_unic"))
                                .toString());
            } catch (
                    JSONException e){e.printStackTrace();}
        }

    }
}
