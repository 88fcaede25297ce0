/*
 * Typed getters and setters over the private SharedPreferences file "infotrans_app_settings". Each
 * setter writes one key and commits synchronously through the single Editor opened in the
 * constructor. Getters read with fixed defaults: false, an empty string or 0. lastLatLng stores a
 * position and its time and accuracy in one commit, and getLastLatLng returns them as a latLng,
 * all zero when nothing is stored. server_ip falls back to SERVER_NAME.
 */
package lt.meldavik.fotokameraapp;

import android.content.Context;
import android.content.SharedPreferences;

public class _config implements __static_globals__ {
    SharedPreferences prefs;
    /**
     * One Editor is shared by every setter; commit() writes to disk on the calling thread before
     * it returns.
     */
    SharedPreferences.Editor edit;
    public _config(Context context){
        prefs = context.getSharedPreferences("infotrans_app_settings" , Context.MODE_PRIVATE);
        edit  = prefs.edit();
    }

    public boolean get_new_sygic(){
        return prefs.getBoolean("is_new_sygic", false);
    }
    public void set_new_sygic(boolean new_sygic){
        edit.putBoolean("is_new_sygic", new_sygic).commit();
    }

    public boolean get_send_gps(){
        return prefs.getBoolean("send_gps", false);
    }
    public void set_send_gps(boolean val){
        edit.putBoolean("send_gps", val).commit();
    }

    public String get_phone_number(){
        return prefs.getString( "phone_number", "");
    }
    public void set_phone_number(String phone_number){
        edit.putString("phone_number", phone_number).commit();
    }

    public String get_client_code(){
        return prefs.getString("client_code", "");
    }
    public void set_client_code(String client_code){
        edit.putString("client_code", client_code).commit();
    }

    public boolean get_is_bad_logins(){
        return prefs.getBoolean("is_bad_logins", false);
    }
    public void set_is_bad_logins(boolean val){
        edit.putBoolean("is_bad_logins", val).commit();
    }

    public int last_route_id(){
        return prefs.getInt("last_route_id", 0);
    }
    public void set_last_route_id(int val){
        edit.putInt("last_route_id", val).commit();
    }

    public int send_gps_struct(){
        return prefs.getInt("send_gps_struct", 0);
    }
    public void set_send_gps_struct(int val){
        edit.putInt("send_gps_struct", val).commit();
    }

    public int delete_old_gps(){
        return prefs.getInt("delete_old_gps", 0);
    }
    public void set_delete_old_gps(int val){
        edit.putInt("delete_old_gps", val).commit();
    }

    public int klausimu_sablono_id(){
        return prefs.getInt("klausimu_sablono_id", 0);
    }
    public void set_klausimu_sablono_id(int val){
        edit.putInt("klausimu_sablono_id", val).commit();
    }

    public boolean send_photos_as_pdf(){
        return prefs.getBoolean("send_photos_as_pdf", false);
    }
    public void set_send_photos_as_pdf(boolean val){
        edit.putBoolean("send_photos_as_pdf", val).commit();
    }

    public void lastLatLng(double set_lat, double set_lng, int set_last_time, int set_accuracy){
        // The keys lat2, lng2, accuracy2 and last_time must match the ones read in getLastLatLng.
        putDouble(edit, "lat2", set_lat);
        putDouble(edit, "lng2", set_lng);
        edit.putInt("accuracy2", set_accuracy);
        edit.putInt("last_time", set_last_time);
        // A single commit writes all four values together.
        edit.commit();
    }

    public latLng getLastLatLng(){
        return new latLng(
                getDouble(prefs, "lat2",0.0d),
                getDouble(prefs, "lng2",0.0d),
                prefs.getInt("last_time", 0),
                prefs.getInt("accuracy2", 0)
        );
    }

    /**
     * SharedPreferences has no double type, so the raw long bits are stored; they decode back to
     * the exact same double, for example 54.6872.
     */
    SharedPreferences.Editor putDouble(SharedPreferences.Editor edit, String key, double value) {
        return edit.putLong(key, Double.doubleToRawLongBits(value));
    }

    double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
        // The default is also passed as bits, so a missing key decodes back to defaultValue, which
        // is 0.0 for the callers here.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public String server_ip(){
        return prefs.getString( "server_ip", SERVER_NAME);
    }
    public void set_server_ip(String server_ip){
        edit.putString("server_ip", server_ip).commit();
    }


    /**
     * This is an inner, non-static class, so each instance holds a reference to its _config. Its
     * constructor is package-private, so code outside the package gets instances only from
     * getLastLatLng.
     */
    public class latLng{
        public double lat;
        public double lng;
        public int last_time;
        public int accuracy;
        latLng(double lat, double lng, int last_time, int accuracy){
            this.lat=lat;
            this.lng=lng;
            this.last_time = last_time;
            this.accuracy = accuracy;
        }
    }
}
