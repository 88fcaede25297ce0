/*
 * Main menu screen. onCreate runs the database version update, counts creations to purge old
 * tracking GPS rows, starts SocketService and starts background tracking once location permission
 * is granted, retrying every 5 seconds until then. Each onResume requests permissions again, hands
 * the status layouts and the four menu buttons to topLinearLayout, and enables those buttons once
 * thisUserData holds a user, polling every 500 ms while none exists. The settings button leads to
 * LoginActivity without a stored user and to LoggedInActivity with one. When the track.gps package
 * is installed and a user exists, that app is launched if getActiveApps does not report it.
 */
package lt.meldavik.fotokameraapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import lt.meldavik.fotokameraapp.Receivers.trackingService;
import lt.meldavik.fotokameraapp.db.dbUpdatedByVersion;
import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.db.tracking_gps;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.smallClass.CheckPackage;
import lt.meldavik.fotokameraapp.smallClass.openTeamviewer;
import lt.meldavik.fotokameraapp.smallClass.premission;

public class MenuActivity extends AppCompatActivity implements __static_globals__{
    /**
     * Static reference set to the current instance in both onCreate and onResume; the settings
     * click handler passes it to the permission checks.
     */
    public static Context context;
    final Handler handler_user = new Handler(); // waits in onResume for a stored user

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity_layout);


        dbUpdatedByVersion db_help = new dbUpdatedByVersion(MenuActivity.this); // Auto Iskėlus naujam duomenu bazės faile naujus duomenis


        // Creation counter kept in _config. Each onCreate stores the read value plus one until the
        // read value exceeds 45, then stores 0 and calls tracking_gps.deleteOld(). Starting from
        // 0, reads 0 through 45 store 1 through 46, and the 47th creation reads 46 and purges.
        int delete_old_gps = new _config(MenuActivity.this).delete_old_gps();
        // ------------------------------------------------
        // IŠVALOMA tracking gps duomenu bazė iš senu duomenu
        // ------------------------------------------------
        if(delete_old_gps > 45){
            new _config(MenuActivity.this).set_delete_old_gps(0);
            tracking_gps.deleteOld();
        }else{
            delete_old_gps++;
            new _config(MenuActivity.this).set_delete_old_gps(delete_old_gps);
        }



        context  = this;

        Intent intent = new Intent(MenuActivity.this,SocketService.class);
        // A RuntimeException from startService, such as IllegalStateException when the app may not
        // start a service at that moment, is caught so the menu still opens.
        try{
        startService(intent);
        }catch(RuntimeException e){ }



        /*
        Starts background tracking
         */
        startTracking();

        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                 // Navigation waits until every permission checked by premission is granted;
                 // otherwise the request is made again and the user stays on the menu.
                 if(!premission.isAllPremissions(context)){
                     premission.all(context);
                     return;
                 }


               // checkOrDbTableExist() is true when no user is stored, so a missing user leads to
               // LoginActivity and a stored one to LoggedInActivity.
               if(checkOrDbTableExist()){
                Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                startActivity(intent);
               }else{

                       Intent intent = new Intent(MenuActivity.this, LoggedInActivity.class);
                       startActivity(intent);

               }
            }
        });


      //  ------------------------------------------------
        // Teamviewer
       //  ------------------------------------------------
        final openTeamviewer t = new openTeamviewer(MenuActivity.this);
        // The button gets a click handler only when teamviewerInstaled() is true; otherwise it is
        // hidden.
        if(t.teamviewerInstaled()){
            findViewById(R.id.teamviewerApp).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                  t.openTeamviewer();

                }
             });
        }else{
            findViewById(R.id.teamviewerApp).setVisibility(View.GONE);

        }

    }

    /**
     * Returns true exactly when thisUserData.getUser() returns null, meaning no user is stored;
     * callers treat true as not logged in.
     */
    boolean checkOrDbTableExist(){
        thisUserData db_help = new thisUserData();


        if(db_help.getUser() == null){
            return true;
        }else{
            return false;
                   }
    }

    /**
     * setIconsEnabled and setIconsDisabled toggle the same four menu buttons; onResume picks one
     * by whether a stored user exists.
     */
    void setIconsEnabled(){
        findViewById(R.id.returnChat).setEnabled(true);
        findViewById(R.id.returnPhotos).setEnabled(true);
        findViewById(R.id.openRoutes).setEnabled(true);
        findViewById(R.id.trips).setEnabled(true);
    }
    void setIconsDisabled(){
        findViewById(R.id.returnChat).setEnabled(false);
        findViewById(R.id.returnPhotos).setEnabled(false);
        findViewById(R.id.openRoutes).setEnabled(false);
        findViewById(R.id.trips).setEnabled(false);

    }

    // ------------------------------------------------
    // TRACKING  TRACKING  TRACKING  TRACKING
    // ------------------------------------------------
   Handler handler_ev;
   /**
    * handler_ev and runnable_ev are set only while startTracking waits for location permission;
    * they are cleared once tracking starts, and onDestroy removes any pending retry.
    */
   Runnable runnable_ev;
    /**
     * When neither fine nor coarse location permission is granted, posts itself again on the main
     * looper after 5000 ms and starts nothing. Once either permission is granted, any pending
     * retry is removed and trackingService.init is called with a wake callback.
     */
    void startTracking(){
        /*
        Be lokacijos nebus paleista tracking

         */
        if (
            (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
            (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        ){
        // The handler and the runnable are created once and reused by each retry, so
        // removeCallbacks below matches the runnable that was posted.
        if(handler_ev == null){
            handler_ev = new Handler(Looper.getMainLooper());
        }

        if(runnable_ev == null){
            runnable_ev = new Runnable() {
                @Override
                public void run() {
                    startTracking();
                }
            };
        }

        handler_ev.postDelayed(runnable_ev, 5000);
        }else{
            // Clearing both fields lets a later permission denial start a new retry cycle from
            // scratch.
            if((handler_ev != null)  &&  (runnable_ev != null)){
                handler_ev.removeCallbacks(runnable_ev);
                handler_ev = null;
                runnable_ev = null;
            }

            trackingService init = new trackingService();
            init.init(MenuActivity.this, MenuActivity.this, new trackingService.callBack() {
                @Override
                public void wake() {

                    // Each wake() starts an AsyncTask that holds a FULL_WAKE_LOCK with
                    // ACQUIRE_CAUSES_WAKEUP, which turns the screen on, for about 10 seconds and
                    // then releases it; an exception thrown along the way is returned from
                    // doInBackground.
                    AsyncTask<Void, Void, Exception> lockTask = new AsyncTask<Void, Void, Exception>() {
                        @Override
                        protected Exception doInBackground(Void ... params) {
                            try {
                                PowerManager mgr = (PowerManager) MenuActivity.this.getSystemService(Context.POWER_SERVICE);

                                PowerManager.WakeLock wakeLockInstance = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Loneworker - FULL WAKE LOCK");
                                wakeLockInstance.acquire();
                                try {
                                    // The sleep runs on the AsyncTask worker thread, so the UI
                                    // thread is not blocked for these 10000 ms.
                                    Thread.sleep(10000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                wakeLockInstance.release();
                            } catch (Exception e) {
                                return e;
                            }
                            return null;
                        }
                    };
                    lockTask.execute();

                }
            });
        }
    }





    @Override
    public void onResume() {
        super.onResume();    // Always call the superclass method first

        premission.all(MenuActivity.this); // tikrina visus POST _CONFIG premissions
        context  = this;

        final LinearLayout yraAtnaujinimaiLayout = (LinearLayout) findViewById(R.id.yraAtnaujinimaiLayout);

        // On every resume, four status layouts and the chat, photos, routes and trips buttons are
        // passed to topLinearLayout.topMenu.
        new topLinearLayout(
                this,
                this,
                (LinearLayout)  findViewById(R.id.neraInternetoLayout),
                yraAtnaujinimaiLayout ,
                (LinearLayout) findViewById(R.id.nuklydoteNuoMarsrutoLayout),
                (LinearLayout) findViewById(R.id.yra_neisiustu_fotoLayout)

                ).topMenu(
                        (Button)     findViewById(R.id.returnChat),
                        (Button)     findViewById(R.id.returnPhotos),
                        (Button)     findViewById(R.id.openRoutes),
                        (Button)     findViewById(R.id.trips)
        );



        thisUserData db_helper = new thisUserData();
        thisUserData info = db_helper.getUser();

        // With a stored user the buttons are enabled at once; when its haveUpgrades equals 1, the
        // updates layout appears after 4000 ms and a tap on it opens LoggedInActivity.
        if(info != null){
            setIconsEnabled();


            if(info.haveUpgrades == 1){
                Handler handler_help = new Handler();

                handler_help.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yraAtnaujinimaiLayout.setVisibility(View.VISIBLE);
                        yraAtnaujinimaiLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MenuActivity.this,LoggedInActivity.class);
                                startActivity(intent);
                            }
                        });



                    }
                }, 4000);

            }


        }else{
            setIconsDisabled();
        }

        // While no user is stored, a runnable checks again every 500 ms and enables the buttons as
        // soon as one appears, for example after a successful login in LoginActivity saves the
        // user. onPause removes it, and the next onResume starts it again.
        if(checkOrDbTableExist()){
            handler_user.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(checkOrDbTableExist()){
                        handler_user.postDelayed(this, 500);
                    }else{
                        setIconsEnabled();
                    }

                }
            }, 500);
        }else{
            setIconsEnabled();
        }




        // Because != binds tighter than &, the condition reads trackGpsExists & (info != null):
        // the notice is shown and the app checked only when the package is installed and a user is
        // stored.
        Boolean trackGpsExists = (CheckPackage.existed(context, "track.gps"));
        if ((trackGpsExists & info != null)){
            findViewById(R.id.surista_su_sekim_appsu).setVisibility(View.VISIBLE);
            // getActiveApps inspects installed application flags, not running processes, so
            // "running" here means installed, not in the stopped state and not a system app.
            if(!getActiveApps(this, "track.gps")){
                Log.e("LaunchIntentForPackage","app is not running");
                Intent myIntent = getPackageManager().getLaunchIntentForPackage("track.gps");
                startActivity(myIntent);

            }else{
                Log.e("LaunchIntentForPackage","app is running");

            }
        }




    }

 /**
  * Walks all installed applications and returns true for the one whose packageName equals packageN
  * only if it has neither FLAG_STOPPED nor FLAG_SYSTEM set; the platform sets FLAG_STOPPED for an
  * app that was force-stopped or never launched. Returns false when no such entry exists.
  */
 public static boolean getActiveApps(Context context,String packageN) {
     final PackageManager pm = context.getPackageManager();
     List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
     for(ApplicationInfo app : applications){
         if((!isSTOPPED(app)) && (!isSYSTEM(app))){
             if(app.packageName.equals(packageN)) return true;
         }

     }
     return false;
 }

  private static boolean isSTOPPED(ApplicationInfo appInfo) {
     return ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0);
 }
private static boolean isSYSTEM(ApplicationInfo appInfo) {
     return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
 }

    @Override
    protected void onPause() {
        super.onPause();
        handler_user.removeCallbacksAndMessages(null); // onResume checks the user again
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending permission retry so startTracking does not run again after the
        // activity is destroyed.
        if (handler_ev != null) handler_ev.removeCallbacks(runnable_ev);
    }

    /**
     * Doing nothing keeps the user on the menu; back in LoginActivity also leads here.
     */
    @Override
    public void onBackPressed() {
        // Disabled back button
    }


}
