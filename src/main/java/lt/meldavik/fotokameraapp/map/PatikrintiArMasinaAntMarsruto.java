/*
 * Checks, synchronously inside the constructor, whether the last position held by trackingService
 * lies within 0.5 km of any point on the current route, and reports the result through Responce.
 * Route points come from the marsruto_papildomi_taskai rows of the route returned by
 * mapData.getActualRoute. Each row holds a JSON array of [latitude, longitude] pairs. Result
 * codes: 0 means a point is near, 1 means none is near, 2 means there is no current route, and 3
 * means latitude or longitude is 0.
 */
package lt.meldavik.fotokameraapp.map;

import android.util.Log;

import java.util.List;

import lt.meldavik.fotokameraapp.Receivers.trackingService;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.marsruto_papildomi_taskai;

import org.json.JSONArray;
import org.json.JSONException;

public class PatikrintiArMasinaAntMarsruto {

    public interface Responce {
        void onResult(int value);
    }

    /**
     * responce may be null. The check still runs, and for codes 0 and 1 the log lines are still
     * written.
     */
    public PatikrintiArMasinaAntMarsruto(Responce responce) {
        System.currentTimeMillis();

        // A coordinate of exactly 0 is taken as no fix, which gives code 3.
        if (trackingService.latitude != 0 && trackingService.longitude != 0) {

            boolean okay = false;
            mapData dt = new mapData().getActualRoute();
            if (dt != null) {
                List<marsruto_papildomi_taskai> array = new marsruto_papildomi_taskai().get(dt._id);
                int rowCount = array.size();

                // break leaves only the inner loop, so later rows are still scanned after a match.
                // okay stays true once it is set.
                for (int i = 0; i < rowCount; i++) {
                    try {
                        JSONArray taskai = new JSONArray(array.get(i).encoded_array_json);

                        int pointCount = taskai.length();
                        for (int d = 0; d < pointCount; d++) {
                            double latitude;
                            double longitude;

                            // Index 0 is read as latitude and index 1 as longitude. A malformed
                            // row or entry throws JSONException, which ends that row and moves on
                            // to the next one.
                            JSONArray taskas = taskai.getJSONArray(d);
                            latitude = taskas.getDouble(0);
                            longitude = taskas.getDouble(1);

                            Double dist = distance.calc(latitude, longitude, trackingService.latitude, trackingService.longitude);
                            // the farther the point, the more of the row's next points are skipped
                            if (dist < 0.5) {
                                okay = true;
                                break;
                            } else if (dist > 200) {
                                // A point 250 km away skips the next 500 points of the row.
                                // Between 0.5 and 10 km nothing is skipped.
                                d = d + 500;
                            } else if (dist > 100) {
                                d = d + 150;
                            } else if (dist > 50) {
                                d = d + 60;
                            } else if (dist > 20) {
                                d = d + 20;
                            } else if (dist > 10) {
                                d = d + 5;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (okay) {
                    if (responce != null) {
                        responce.onResult(0);
                    }
                    Log.e("GPS VISKAS OK", "TAŠKAS YRA NETOLI MARŠRUTO");
                } else {
                    if (responce != null) {
                        responce.onResult(1);
                    }
                    Log.e("GPS PROBLEMA", "Taškas Nėra šalia maršruto");
                }
            } else {
                if (responce != null) {
                    responce.onResult(2);
                }
            }
        } else {
            if (responce != null) {
                responce.onResult(3);
            }
        }
    }
}
