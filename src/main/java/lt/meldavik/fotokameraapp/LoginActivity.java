/*
 * Shows the login form, filled either from the launching intent's extras or from values stored in
 * _config, and sends the phone, password and client code as a "login" message through
 * SocketService while its socket is connected. The reply is handled by the callback set on
 * SocketService.ev just before sending: success saves the credentials through thisUserData and
 * opens MenuActivity, and error shows a toast and hides the loading view. The activity binds to
 * SocketService only when no running instance is found, and unbinds in onDestroy only if that bind
 * succeeded. Back always leads to MenuActivity.
 */
package lt.meldavik.fotokameraapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity  implements __static_globals__{
    EditText clientCode, telNumber, password;
    Button loginClick;

    /*
        Socket Service
         */
    SocketService m_service;

    int timesRun = 0;
    /**
     * True only when onCreate called bindService and it returned true; onDestroy checks it so
     * unbindService is called only for a connection that was actually bound.
     */
    boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_layout);


        // The bind is skipped when a SocketService is already listed as running; with
        // BIND_AUTO_CREATE the bind itself creates the service when it is not running.
        if (!isMyServiceRunning(SocketService.class)) {
            bound = this.bindService(new Intent(this, SocketService.class), this.m_serviceConnection, Context.BIND_AUTO_CREATE);

        }
        new topLinearLayout(this, (LinearLayout) findViewById(R.id.neraInternetoLayout));




        // sukuriame komponentus
        telNumber = (EditText)findViewById(R.id.telNr);
        password = (EditText)findViewById(R.id.password);
        clientCode = (EditText)findViewById(R.id.clientCode);


        // Extras take priority: phone and client code come from them and the password field is
        // emptied, so a caller's values are not replaced by the stored ones below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            telNumber.setText(extras.getString("phoneNumer"));
            String newCode =   extras.getString("clientCode");

            clientCode.setText(newCode );
            password.setText("");
        }



        _config config = new _config(this);

        String phoneNr =  config.get_phone_number();
        String clientCodeStr = config.get_client_code();
        // Stored phone number and client code fill the fields only when the activity was started
        // without extras.
        if (extras == null) {
            telNumber.setText(phoneNr);
            clientCode.setText(clientCodeStr);
        }

        // The bad-credentials notice is shown when _config reports bad logins.
        if(config.get_is_bad_logins()){
            findViewById(R.id.blogi_prisijungimo_duom).setVisibility(View.VISIBLE);
        }




        loginClick = (Button) findViewById(R.id.login);
          loginClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any earlier failure notice is hidden before each new attempt.
                    findViewById(R.id.nepavykoPrisijungti).setVisibility(View.GONE);

                    // Minimum lengths are checked on the raw text: phone longer than 5, password
                    // longer than 2, client code longer than 3. For example a 6-digit phone, a
                    // 3-character password and a 4-character code pass, while a 5-digit phone
                    // falls to the incomplete-fields toast.
                    if(
                                (telNumber.getText().toString().length() > 5) &&
                                (password.getText().toString().length() > 2) &&
                                (clientCode.getText().toString().length() > 3)
                    ){

                            // Nothing is sent unless SocketService reports a connected socket;
                            // otherwise only a no-internet toast is shown.
                            if(SocketService.socket_connected ){
                                findViewById(R.id.loadingLogin).setVisibility(View.VISIBLE);
                                // The callback is set before the message goes out, so it is
                                // already in place when the reply comes back.
                                SocketService.ev.login(new SocketService.login() {
                                    @Override
                                    public void success() {
                                        Log.e("LOGIN","SUCCESS");
                                        // The values are read from the fields again at reply time
                                        // and saved as the current user; MenuActivity decides on
                                        // navigation and button state from thisUserData.getUser()
                                        // afterwards.
                                        thisUserData db_help = new thisUserData();
                                        db_help.databaseName = clientCode.getText().toString();
                                        db_help.password = password.getText().toString();
                                        db_help.phoneNumber = telNumber.getText().toString();
                                        db_help.save();


                                        Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void error() {
                                        Log.e("LOGIN","ERROR");
                                        alert.toast(LoginActivity.this, getString(R.string.blogi_prisijungimo_duomenys));

                                        // The loading view is hidden through runOnUiThread so the
                                        // view change happens on the UI thread whichever thread
                                        // calls error().
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                findViewById(R.id.loadingLogin).setVisibility(View.GONE);
                                            }
                                        });

                                    }
                                });

                                // Payload: phone normalised by dataFixer.telNumb, the password as
                                // typed, the client code under "database", APP_VERSION, and
                                // firstLogin set to true.
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("phone", dataFixer.telNumb(telNumber.getText().toString()));
                                    obj.put("pass", password.getText().toString() );
                                    obj.put("database", clientCode.getText().toString());
                                    obj.put("version", APP_VERSION );
                                    obj.put("firstLogin",true);
                                } catch (JSONException e) {
                                }
                                SocketService.sendInstantMessage("login", obj);
                                // The loading view stays visible until error() hides it or
                                // onResume runs again.
                                timesRun = 0;


                            }else{
                                    alert.toast(LoginActivity.this,getString(R.string.no_internet) );
                            }
                     }else{
                        alert.toast(LoginActivity.this,getString(R.string.nepilnai_uzpilduti_langeliai) );

                    }
                }
            });




    }


    // -----------------------------------------------------------------------------------------
    // SOCKET service
    // -----------------------------------------------------------------------------------------
    private ServiceConnection m_serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder serv) {
            m_service = ((SocketService.MyBinder) serv).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            m_service = null;
        }
    };



    /**
     * This activity is not finished here; MenuActivity is started on top of it.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
    }
    // -----------------------------------------------------------------------------------------
    // Service
    // -----------------------------------------------------------------------------------------
    boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares the class name against every entry returned by getRunningServices, with
        // Integer.MAX_VALUE as the limit; returns false when no entry matches.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void onResume() {
        super.onResume();    // Always call the superclass method first
        // Hides the loading view each time the activity comes back to the front, for example after
        // returning from the MenuActivity that a successful login opened.
        findViewById(R.id.loadingLogin).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bound) unbindService(m_serviceConnection);
    }
}
