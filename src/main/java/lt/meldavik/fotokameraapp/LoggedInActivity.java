/*
 * Runs the signed-in driver's home screen. It shows the phone number and client code, network and
 * APN status, upgrade banners and APK download buttons. It also guards sign-out, clearing local
 * data and resetting the server address behind a password prompt. onCreate wires the buttons,
 * schedules a 60 s upgrade-banner check and then calls update(). update() makes sure SocketService
 * is running and starts a 3 s poll that reveals the update button. onResume refreshes the network
 * labels and user rows and calls update() again, so each resume restarts the poll; is_updating,
 * shared by the poll and the update button, keeps the button hidden while a download runs, and
 * onDestroy clears both handlers.
 */
package lt.meldavik.fotokameraapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lt.meldavik.fotokameraapp.db.fileList;
import lt.meldavik.fotokameraapp.db.importantFastMessage;
import lt.meldavik.fotokameraapp.db.keliones_lapas;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.marsruto_papildomi_taskai;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.photos;
import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.db.tracking_gps;
import lt.meldavik.fotokameraapp.db.vairuotojo_islaidos_grynais;
import lt.meldavik.fotokameraapp.network.Mob;
import lt.meldavik.fotokameraapp.network.NetworkStatus;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.fileStream;
import lt.meldavik.fotokameraapp.smallClass.openFileApk;

/**
 * Most callbacks reread the stored user with getUser() each time they run, so they see the current
 * row. The sign-out and clear-data dialogs are the exception: they use the user_data snapshot
 * taken in onCreate.
 */
public class LoggedInActivity extends AppCompatActivity implements __static_globals__ {
    /**
     * Opens ShowMessage, the same screen that the back key opens.
     */
    Button gotoProgram;
    /**
     * Set from the binder in onServiceConnected and reset to null in onServiceDisconnected; it
     * stays null until a connection delivers the binder.
     */
    SocketService m_service;
    /**
     * Written only by the 3 s poll, and only on ticks where the update button is shown. It is true
     * when the Wi-Fi NetworkInfo reported connected at that check.
     */
    boolean have_wifi=false;
    /**
     * Set to true once the update button starts a download, and reset to false in onCreate and
     * onResume. The poll skips showing the update button while this is true.
     */
    boolean is_updating=false;
    // The upgrade checks of onCreate and update(); onDestroy stops both.
    final Handler patikrintiArYraAtnaujinimai = new Handler();
    /**
     * Runs the 3 s poll posted by update(). Each update() call empties it first, and onDestroy
     * empties it again.
     */
    final Handler handler = new Handler();
    /**
     * Takes a View and returns void, the shape a layout onClick attribute requires; it only opens
     * debug_map.
     */
    public void onClick_zemelapis_su_sekimu(View v) {
        startActivity(new Intent(this, debug_map.class));
    }
    /**
     * Same shape as the method above; opens DebugActivity.
     */
    public void debug_button(View v) {
        startActivity(new Intent(this, DebugActivity.class));
    }
    public void priemimo_perdavimo_aktas(View v) {
    }
    /**
     * Casts the binder to SocketService.MyBinder. A binder of any other type would throw
     * ClassCastException here.
     */
    private ServiceConnection m_serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            m_service = ((SocketService.MyBinder) service).getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            m_service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logged_in_layout);
        is_updating=false;
        // Only on API 23 and above, and only while the app is not yet exempt from battery
        // optimizations. It opens the system exemption request, so the prompt returns on every
        // onCreate until the driver accepts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
        // Reads the stored user afresh on each tick. It only ever shows the banner; nothing in
        // this loop hides it again once haveUpgrades stops being 1.
        patikrintiArYraAtnaujinimai.postDelayed(new Runnable() {
            public void run() {
                thisUserData t = new thisUserData();
                thisUserData user=t.getUser();
                if (user!=null && user.haveUpgrades==1) {
                    findViewById(R.id.yraAtnaujinimaiLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.yraAtnaujinimaiLayout).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent i = new Intent(LoggedInActivity.this,LoggedInActivity.class);
                            startActivity(i);
                        }
                    });
                }
                // Reschedules itself, so the upgrade check repeats every 60 s until the screen is
                // destroyed. The first check runs 60 s after onCreate. Tapping the banner
                // opens a fresh LoggedInActivity.
                patikrintiArYraAtnaujinimai.postDelayed(this,60000);
            }
        }, 60000);
        // Shown here, but the update() call later in onCreate hides it again straight away. After
        // that only the poll or onResume reveals it.
        findViewById(R.id.update_application).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.version)).setText("Version: " + APP_VERSION);
        gotoProgram = (Button) findViewById(R.id.gotoProgram);
        gotoProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoggedInActivity.this, ShowMessage.class));
            }
        });
        // When the configured server IP differs from the fixed address compared here, the IP row
        // and a reset button appear; otherwise both are hidden. server_ip() must return non-null,
        // or equals throws.
        String ip = new _config(this).server_ip();
        if(!ip.equals("203.0.113.52")){
            ((TextView) findViewById(R.id.ip_address)).setText(getString(R.string.connected_to_server)+"  "+ip);
            findViewById(R.id.ip_address).setVisibility(View.VISIBLE);
            findViewById(R.id.reset_ip).setVisibility(View.VISIBLE);
            findViewById(R.id.reset_ip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.alertWithInput(LoggedInActivity.this, getString(R.string.enter_your_password_to_sign_out), new alert.event_alertWithInput() {
                        @Override
                        public void result(String result) {
                            thisUserData t = new thisUserData();
                            thisUserData user = t.getUser();
                            if (user!=null) {
                                // The comparison ignores case. On a match the stored server IP is
                                // set to null. After 250 ms on the main looper, MenuActivity opens
                                // in a new task, this screen finishes and the process exits, so no
                                // in-memory state outlives the reset. With no stored user nothing
                                // happens, not even a toast.
                                if (user.password.toLowerCase().equals(result.toLowerCase())) {
                                    new _config(LoggedInActivity.this).set_server_ip(null);
                                    new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                                                                   public void run() {
                                                                                                       Intent i = new Intent(LoggedInActivity.this, MenuActivity.class);
                                                                                                       i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                                       startActivity(i);
                                                                                                       if (LoggedInActivity.this instanceof Activity) {
                                                                                                           LoggedInActivity.this.finish();
                                                                                                       }
                                                                                                       Runtime.getRuntime().exit(0);
                                                                                                   }
                                                                                               }
                                            , 250);

                                } else
                                    alert.toast(LoggedInActivity.this, getString(R.string.wrong_password));
                            }
                        }
                    });
                }
            });
        }else{
            findViewById(R.id.reset_ip).setVisibility(View.GONE);
            findViewById(R.id.ip_address).setVisibility(View.GONE);
        }
        // Clears the old result and shows the spinner before the check. NetworkStatus reports
        // exactly one of four outcomes through the callbacks below. Each callback routes its work
        // through runOnUiThread, so it makes no assumption about the calling thread.
        final ProgressBar skaiciuojama = (ProgressBar)findViewById(R.id.skaiciuojama);
        final TextView check_apn = (TextView)findViewById(R.id.kokie_apn_nustatymai);
        findViewById(R.id.check_apn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_apn.setText("");
                skaiciuojama.setVisibility(View.VISIBLE);
                new NetworkStatus(LoggedInActivity.this, new NetworkStatus.koks_apn() {
                    @Override
                    public void wi_fi_ijungtas() {
                        LoggedInActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                check_apn.setVisibility(View.VISIBLE);
                                check_apn.setText(getString(R.string._wifi_ijungtas));
                                check_apn.setTextColor(Color.parseColor("#b50000"));
                                skaiciuojama.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void apn_is_good() {
                        LoggedInActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                check_apn.setVisibility(View.VISIBLE);
                                check_apn.setText(getString(R.string._apn_is_good));
                                check_apn.setTextColor(Color.parseColor("#7aa410"));
                                skaiciuojama.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void apn_is_bad() {
                        LoggedInActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                check_apn.setVisibility(View.VISIBLE);
                                check_apn.setText(getString(R.string._apn_is_bad));
                                check_apn.setTextColor(Color.parseColor("#b50000"));
                                skaiciuojama.setVisibility(View.GONE);
                            }
                        });
                    }
                    @Override
                    public void apn_no_internet() {
                        LoggedInActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                check_apn.setVisibility(View.VISIBLE);
                                check_apn.setText(getString(R.string.no_internet));
                                check_apn.setTextColor(Color.parseColor("#b50000"));
                                skaiciuojama.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
        // Captured once per onCreate. The sign-out and clear-data dialogs compare passwords
        // against this snapshot, not the row as it is when the dialog closes.
        thisUserData t = new thisUserData();
        final thisUserData user_data = t.getUser();
        final _config config = new _config(this);
        findViewById(R.id.logOut).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.alertWithInput(LoggedInActivity.this, getString(R.string.enter_your_password_to_sign_out), new alert.event_alertWithInput() {
                    @Override
                    public void result(String result) {
                        // Password and input are both lower-cased, so the check ignores case. A
                        // wrong entry, or no stored user, only shows a toast.
                        if (user_data != null && user_data.password.toLowerCase().equals(result.toLowerCase())) {
                            // Saves the phone number and client code into _config before the user
                            // row is deleted below. It also clears the bad-logins flag. An NPE
                            // from these setters is swallowed so that sign-out still continues.
                            try{
                                config.set_phone_number(user_data.phoneNumber);
                                config.set_client_code(user_data.databaseName);
                                config.set_is_bad_logins(false);
                            }catch(NullPointerException e){
                            }
                            alert.toast(LoggedInActivity.this, getString(R.string.successfully_signed_out));
                            // The server is told "logout" while the user row still exists. Then
                            // the user, messages, map data and file list are removed and the files
                            // are pruned with the true flag. Tracking, photos, trip sheets and
                            // expenses are left in place.
                            SocketService.sendInstantMessage("logout");
                            new thisUserData().removeUser();
                            new messages();
                            messages.deleteAll();
                            new mapData();
                            mapData.deleteAll();
                            new mapDataArray();
                            mapDataArray.deleteAll();
                            new fileList();
                            fileList.deleteAll();
                            new fileStream();
                            fileStream.delete_all_unnecessary_files_from_infot_folder(true);
                            try{
                                // Passes the saved values under the keys "phoneNumer" and
                                // "clientCode"; LoginActivity must read exactly these spellings.
                                // This screen is not finished here.
                                Intent i = new Intent(LoggedInActivity.this, LoginActivity.class);
                                i.putExtra("phoneNumer", user_data.phoneNumber);
                                i.putExtra("clientCode", user_data.databaseName);
                                startActivity(i);
                            }catch(NullPointerException e){}
                        } else
                            alert.toast(LoggedInActivity.this, getString(R.string.wrong_password));
                    }
                });
            }
        });
        // Each creation clears the new_sygic flag if it was set and forces send_photos_as_pdf to
        // false.
        if(new _config(this).get_new_sygic()){
            new _config(this).set_new_sygic(false);
        }
        new _config(this).set_send_photos_as_pdf(false);
        findViewById(R.id.valytiZinutes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.alertWithInput(LoggedInActivity.this, getString(R.string.noredami_valyti_zinutes), new alert.event_alertWithInput() {
                    @Override
                    public void result(String result) {
                        // A password match wipes more than sign-out does: tracking, route points,
                        // trip sheets, photos and cash expenses as well. The stored user row is
                        // kept, so the driver stays signed in. With no stored user it shows the
                        // wrong-password toast.
                        if (user_data != null && user_data.password.toLowerCase().equals(result.toLowerCase())) {
                            alert.toast(LoggedInActivity.this, getString(R.string.messages_have_been_deleted));
                            messages.deleteAll();
                            fileList.deleteAll();
                            mapData.deleteAll();
                            mapDataArray.deleteAll();
                            importantFastMessage.deleteAll();
                            fileStream.delete_all_unnecessary_files_from_infot_folder(true);
                            tracking_gps.deleteAll();
                            marsruto_papildomi_taskai.deleteAll();
                            keliones_lapas.deleteAll();
                            photos.deleteAll();
                            vairuotojo_islaidos_grynais.deleteAll();
                        } else
                            alert.toast(LoggedInActivity.this, getString(R.string.wrong_password));
                    }
                });
            }
        });
        // A null phone number or client code is shown as an empty value. With no stored user the
        // NPE is caught, and both rows keep the layout's text.
        try{
            ((TextView) findViewById(R.id.TelefonoNumeris)).setText(getString(R.string.telefono_numeris) + ":  " + (user_data.phoneNumber!=null?(user_data.phoneNumber):(""))+"");
            ((TextView) findViewById(R.id.KlientoKodas)).setText(getString(R.string.kliento_kodas) + ":  " + (user_data.databaseName!=null?(user_data.databaseName):(""))+"");
        }catch(NullPointerException e){}
        // Called even when user_data is null; in that case the two extra download buttons simply
        // stay hidden.
        update(user_data);
        new fileStream();
        // Runs the same file pruning as sign-out, but with false instead of true, on every
        // creation.
        fileStream.delete_all_unnecessary_files_from_infot_folder(false);
        findViewById(R.id.battery_optimization).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
            }
        });
        ((CheckBox)findViewById(R.id.siusit_gps_koordinates)).setChecked(new _config(this).get_send_gps());
        findViewById(R.id.siusit_gps_koordinates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new _config(LoggedInActivity.this).set_send_gps(((CheckBox)v).isChecked());
            }
        });
        findViewById(R.id.apn_nustatymai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The APN button opens the system data roaming settings screen.
                startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
            }
        });
    }

    /**
     * super is not called, so back never closes this screen. It opens ShowMessage instead.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(LoggedInActivity.this,ShowMessage.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both runnables reschedule themselves forever. Without these calls they would keep
        // running and touching views after the screen is gone.
        patikrintiArYraAtnaujinimai.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Hides the update button, starts SocketService if needed, restarts the poll and wires the
     * update button. It shows the two extra APK buttons only when the client code contains "rvt".
     * For example, "ab_rvt" gives indexOf 3 and shows them; "abc" gives -1 and hides them.
     */
    void update(thisUserData user_data){
        findViewById(R.id.update_application).setVisibility(View.GONE);
        // The service is started only when it is absent from the running-services list.
        boolean socket_is_runnning = isMyServiceRunning(SocketService.class);
        if (!socket_is_runnning)
        {
            Intent i = new Intent(this, SocketService.class);
            this.startService(i);
        }
        // onCreate and onResume both call update(). Without this removal a second poll would stack
        // on the first one.
        handler.removeCallbacksAndMessages(null);
        // Replaces the poll of an earlier call. Polls 10 ms after the call and then every 3 s. It
        // shows the update button only when the stored user has haveUpgrades > 0 and no download
        // was started here. It also shows the Wi-Fi row while Wi-Fi is not connected and records
        // the result in have_wifi.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                thisUserData t = new thisUserData();
                thisUserData user = t.getUser();
                // For example, with haveUpgrades 2 and no download started here, the button shows.
                // With 0, or after a tap has set is_updating, the poll leaves it as it is.
                if (user!=null && user.haveUpgrades>0 && !is_updating) {
                    findViewById(R.id.update_application).setVisibility(View.VISIBLE);
                    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (!mWifi.isConnected()) {
                        findViewById(R.id.wifi).setVisibility(View.VISIBLE);
                        have_wifi = false;
                    } else {
                        findViewById(R.id.wifi).setVisibility(View.GONE);
                        have_wifi = true;
                    }
                }
                handler.postDelayed(this, 3000);
            }
        }, 10);
        findViewById(R.id.update_application).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and hidden while the APK downloads. On error it is made
                // visible and enabled again.
                findViewById(R.id.update_application).setEnabled(false);
                final ProgressBar p = (ProgressBar)findViewById(R.id.loadingDownload);
                p.setVisibility(View.VISIBLE);
                final Button b = (Button)findViewById(R.id.update_application);
                b.setVisibility(View.GONE);
                // Hands the APK name to openFileApk, which reports back through success() or
                // error(). After success the button stays hidden and disabled.
                new openFileApk(LoggedInActivity.this, "foto_app.apk", new openFileApk.events() {
                    @Override public void success() {
                        p.setVisibility(View.GONE);
                    }
                    @Override public void error() {
                        p.setVisibility(View.GONE);
                        b.setVisibility(View.VISIBLE);
                        b.setEnabled(true);
                    }
                });
                // Set after the request is handed off. It keeps the poll from showing the button
                // again until the next onResume or onCreate resets it.
                is_updating=true;
            }
        });
        // Both extra buttons are hidden first, so clients without "rvt" never see them, even after
        // an earlier call showed them.
        findViewById(R.id.amazon_prime_siustis).setVisibility(View.GONE);
        findViewById(R.id.drive_xpo_siustis).setVisibility(View.GONE);
            // jeigu vairuotojas su Amazon priem apk //

            if (user_data!=null && user_data.databaseName.indexOf("rvt")!=-1) {
                findViewById(R.id.amazon_prime_siustis_progress).setVisibility(View.GONE);
                findViewById(R.id.amazon_prime_siustis).setVisibility(View.VISIBLE);
                findViewById(R.id.amazon_prime_siustis).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each extra button disables itself and shows its own progress bar while
                        // its APK is handled. Only error() enables it again; success() leaves it
                        // disabled.
                        findViewById(R.id.amazon_prime_siustis).setEnabled(false);
                        findViewById(R.id.amazon_prime_siustis_progress).setVisibility(View.VISIBLE);
                        new openFileApk(LoggedInActivity.this, "amazon_prime.apk", new openFileApk.events() {
                            @Override
                            public void success() {
                                findViewById(R.id.amazon_prime_siustis_progress).setVisibility(View.GONE);
                            }

                            @Override
                            public void error() {
                                findViewById(R.id.amazon_prime_siustis_progress).setVisibility(View.GONE);
                                findViewById(R.id.amazon_prime_siustis).setEnabled(true);
                            }
                        });
                    }
                });
                findViewById(R.id.drive_xpo_progress).setVisibility(View.GONE);
                findViewById(R.id.drive_xpo_siustis).setVisibility(View.VISIBLE);
                findViewById(R.id.drive_xpo_siustis).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Works the same way as the button above, but with its own progress bar
                        // and APK name.
                        findViewById(R.id.drive_xpo_siustis).setEnabled(false);
                        findViewById(R.id.drive_xpo_progress).setVisibility(View.VISIBLE);
                        new openFileApk(LoggedInActivity.this, "drive_XPO.apk", new openFileApk.events() {
                            @Override
                            public void success() {
                                findViewById(R.id.drive_xpo_progress).setVisibility(View.GONE);
                            }

                            @Override
                            public void error() {
                                findViewById(R.id.drive_xpo_progress).setVisibility(View.GONE);
                                findViewById(R.id.drive_xpo_siustis).setEnabled(true);
                            }
                        });
                    }
                });
            }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears is_updating, so after a resume the poll may show the update button again, even if
        // an earlier download succeeded.
        is_updating=false;
        // Builds the top menu from the no-internet layout and the four navigation buttons on every
        // resume.
        new topLinearLayout(this, (LinearLayout) findViewById(R.id.neraInternetoLayout)).topMenu((Button) findViewById(R.id.returnChat), (Button) findViewById(R.id.returnPhotos), (Button) findViewById(R.id.openRoutes), (Button) findViewById(R.id.trips));
        // The mobile data label is shown in green when enabled and red when disabled.
        if (Mob.isMobileDataEnabled(this)) {
            ((TextView) findViewById(R.id.mob_duom)).setText(getString(R.string.ijungtasissiu));
            ((TextView) findViewById(R.id.mob_duom)).setTextColor(Color.parseColor("#00ff00"));
        } else {
            ((TextView) findViewById(R.id.mob_duom)).setText(getString(R.string.isjungtas));
            ((TextView) findViewById(R.id.mob_duom)).setTextColor(Color.parseColor("#ff0000"));
        }
        String type = Mob.getNetworkType(this);
        ((TextView) findViewById(R.id.tinklo_tipas)).setText(type);
        // update() hides this again when a user is stored. With no user it stays visible, because
        // update() is not called.
        findViewById(R.id.update_application).setVisibility(View.VISIBLE);
        // Sends "X" through SocketService on every resume.
        SocketService.sendInstantMessage("X");
        thisUserData t = new thisUserData();
        thisUserData user = t.getUser();
        // A stored user refreshes the phone and client code rows and runs update(), which restarts
        // the 3 s poll. With no user, MenuActivity opens and this screen is not finished.
        if(user!=null) {
            ((TextView) findViewById(R.id.TelefonoNumeris)).setText(getString(R.string.telefono_numeris) + ":  " + user.phoneNumber);
            ((TextView) findViewById(R.id.KlientoKodas)).setText(getString(R.string.kliento_kodas) + ":  " + user.databaseName);
            // The banner needs haveUpgrades to be exactly 1, while the poll accepts any value
            // above 0. With 2, for example, the update button appears but the banner does not.
            if (user.haveUpgrades == 1) {
                findViewById(R.id.yraAtnaujinimaiLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.yraAtnaujinimaiLayout).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(LoggedInActivity.this, LoggedInActivity.class);
                        startActivity(i);
                    }
                });
            }
            update(user);
        }else {
            // Starts MenuActivity without finishing this screen, so going back from the menu
            // returns here.
            startActivity(new Intent(this, MenuActivity.class));
        }
    }
    /**
     * Compares the fully qualified class name with every running service that ActivityManager
     * reports. Integer.MAX_VALUE keeps the list from being capped. On API 26 and above only the
     * app's own services are listed, and SocketService is one of them.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
