/*
 * Checks and requests the four runtime permissions used by the app: external storage writing,
 * camera, fine location and phone state. Each permission has a request method and a get… check
 * method, both built on two private helpers. all() checks the four together and asks for the
 * missing ones in one batch. The request paths cast the Context to Activity, so they need an
 * Activity, while the checks accept any Context.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class premission {

    /**
     * Does nothing when all four are granted. Otherwise the answer arrives at the Activity's
     * permission-result callback with request code 0.
     */
    public static void all(Context cont){
        if(isAllPremissions(cont)){
            return;
        }else{
            // One request for all: Android shows one request at a time and drops the others.
            // Those already granted are granted again without asking.
            ActivityCompat.requestPermissions((Activity) cont, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 0);
        }
    }

    /**
     * Stops at the first permission that is missing, in the order storage, camera, location, phone
     * state.
     */
    public static boolean isAllPremissions(Context cont){
        return
                getFilePremission(cont) &&
                getCameraPremission(cont) &&
                getLocationPremission(cont) &&
                getPhoneState(cont);
    }

    // File Premissions -------------------------------------
    public static void File(Context cont){
        requestPermission(cont, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean getFilePremission(Context cont){
        return isPermissionGranted(cont,Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Phone state Premission +++++++++++++++++++++++
    public static void PhoneState(Context cont){
        requestPermission(cont, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean getPhoneState(Context cont){
        return isPermissionGranted(cont,Manifest.permission.READ_PHONE_STATE);
    }
    // Camera Premission +++++++++++++++++++++++
    public static void Camera(Context cont){
        requestPermission(cont, Manifest.permission.CAMERA);
    }

    public static boolean getCameraPremission(Context cont){
        return isPermissionGranted(cont,Manifest.permission.CAMERA);
    }
    // Location Premission +++++++++++++++++++++++
    public static void Location(Context cont){
        requestPermission(cont, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean getLocationPremission(Context cont){
        return isPermissionGranted(cont,Manifest.permission.ACCESS_FINE_LOCATION);
    }


    private static boolean isPermissionGranted(Context cont, String permission) {
        return ContextCompat.checkSelfPermission(cont, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks only for a permission not yet granted. Every request in this class uses code 0, so a
     * result handler can't tell them apart by code.
     */
    private static void requestPermission(Context cont, String permission) {
        if (ContextCompat.checkSelfPermission(cont, permission)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) cont,
                    permission)) {
                ActivityCompat.requestPermissions((Activity)cont, new String[]{permission}, 0);
            } else {
                ActivityCompat.requestPermissions((Activity)cont, new String[]{permission}, 0);
            }
        }
    }
}
