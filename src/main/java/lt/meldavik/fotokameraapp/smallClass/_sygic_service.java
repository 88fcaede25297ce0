/*
 * Holds one shared remote-API connection to an external navigation app in the static mApi.
 * startService must run first. It creates the connection once, picking the fleet package when
 * CheckPackage.existed reports it and the truck package otherwise, and then calls connect. show
 * and isAppRunning then use that shared handle. The callbacks only log connection changes and
 * ignore events.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.sygic.sdk.remoteapi.Api;
import com.sygic.sdk.remoteapi.ApiCallback;

public class _sygic_service {
    public static Api mApi;

    public interface ev{
        void onEvent(boolean stk);
    }
    public static void startService(Context context){
        // Creation happens only on the first call, so a later call with another Context reuses the
        // first binding, while connect still runs on every call.
        if(mApi == null){
            if(CheckPackage.existed(context, "com.sygic.fleet")){
                mApi = Api.init(context, "com.sygic.fleet", "com.sygic.fleet.SygicService", new ApiCallback() {
                    @Override
                    public void onServiceConnected() {
                        Log.e("Event","onServiceConnected");
                    }

                    @Override
                    public void onServiceDisconnected()
                    {
                        Log.e("Event","onServiceDisconnected");
                    }

                    @Override
                    public void onEvent(int eventId, String data) {}
                });
            }else {
                mApi = Api.init(context, "com.sygic.truck", "com.sygic.truck.SygicService", new ApiCallback() {

                    @Override
                    public void onServiceConnected() {
                        Log.e("Event","onServiceConnected");
                    }

                    @Override
                    public void onServiceDisconnected() {
                        Log.e("Event","onServiceDisconnected");
                    }

                    @Override
                    public void onEvent(int eventId, String data) {}
                });
            }
        }

        mApi.connect();
    }

    /**
     * Needs startService to have set mApi first; a RemoteException is printed and swallowed.
     */
    public static void show(){
        try {
            Log.e("ServiceCALL","A");
            mApi.show(true);
        } catch (RemoteException e) { e.printStackTrace(); }
    }
    /**
     * Returns false instead of failing when no connection exists yet or when the remote call
     * throws.
     */
    public static boolean isAppRunning() {
        if(mApi == null)
            return false;
        Log.e("ServiceCALL","B");
        try { return mApi.isAppRunning(); }
        catch (RemoteException e) { e.printStackTrace(); return false; }
        catch (IllegalStateException e){ e.printStackTrace(); return false; }
    }
}
