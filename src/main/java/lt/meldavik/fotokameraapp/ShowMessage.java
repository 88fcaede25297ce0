/*
 * Chat screen where the user writes messages and reads the conversation. onCreate shows a banner
 * if messages wait in the outbox and decides which navigation options to hide from installed
 * packages and storage folders. It then passes those flags to messagesInterface, which prints the
 * list. A repeating handler tick reprints the list whenever the static have_new_message flag is
 * set, and each send adds a local row that polls the database until the message has a server id.
 * The public static context, messageList and sv fields are overwritten by each instance, so they
 * refer to the screen that last ran onCreate (or, for context, onResume).
 */
package lt.meldavik.fotokameraapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import lt.meldavik.fotokameraapp.ShowMessagesInterface.messagesInterface;
import lt.meldavik.fotokameraapp.ShowMessagesInterface.send;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.smallClass.CheckPackage;
import lt.meldavik.fotokameraapp.smallClass.IconCount;
import lt.meldavik.fotokameraapp.smallClass.Timeout;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;
import lt.meldavik.fotokameraapp.smallClass.isAppInBackground;
import lt.meldavik.fotokameraapp.smallClass.notification;
import lt.meldavik.fotokameraapp.smallClass.rootActions;

public class ShowMessage extends AppCompatActivity{

    public static int currentManagerId = 1;
    /**
     * Seconds between TimerWorker ticks; it is multiplied by 1000 when posted, so 3 gives a 3000
     * ms period.
     */
    int HANDLER_INTERVAL = 3 ;

    /**
     * Set in onCreate and again in onResume, so it points at the latest visible instance; the
     * click and focus listeners pass it to notification.haveMessage.
     */
    public static Context context;
    /**
     * Filled only when this activity bound the service itself (see bound); otherwise it stays
     * null.
     */
    SocketService m_service;
    /**
     * True only if bindService succeeded in onCreate; onDestroy unbinds only then, because
     * unbinding a connection that was never bound throws IllegalArgumentException.
     */
    boolean bound = false;

    EditText message;                                                // main message
    public static LinearLayout messageList;                          // main layout, for messages divs
    public static ScrollView sv; 				   	                 // scrollview

    /**
     * Main-thread handler shared by the send polls and the TimerWorker tick; onDestroy clears
     * every callback on it, which stops both loops.
     */
    Handler handler = new Handler();
    /**
     * Static, so it can be set without a reference to this activity; the tick clears it before
     * printing, and onResume clears it after its own print.
     */
    public static boolean have_new_message;                          // have something new to show ?

    /**
     * All four start false. onCreate sets each to true when none of the matching packages is found
     * (and, for hide_igo, also when none of the folders is found), and they are handed to
     * messagesInterface once.
     */
    boolean hide_igo = false;
    boolean hide_sygic = false;
    boolean hide_sygic_truck = false;
    boolean hide_ptv = false;

    /**
     * Built in onCreate after the hide flags are decided; it prints the message list and owns
     * sentPoll, which onDestroy clears.
     */
    messagesInterface showMessageOther;
    
    /**
     * Used only when onCreate binds the service; the callbacks just keep or drop the service
     * reference.
     */
    private ServiceConnection m_serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            m_service = ((SocketService.MyBinder) service).getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            m_service = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // show for is ok message, if exist it
        setContentView(R.layout.activity_show_message);

        // Pending outbox rows; the list is final so the banner's click handler can still reach it
        // after onCreate returns.
        final List<messages> kabancios = messages.messages_on_outbox();
        // A null or empty list leaves the banner hidden.
        if(kabancios!=null && kabancios.size()>0) {
            findViewById(R.id.yra_neissiustu_zinuciuLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.yra_neissiustu_zinuciuLayout).setOnClickListener(new View.OnClickListener() {
                public void onClick(View vie) {
                    findViewById(R.id.yra_neissiustu_zinuciuLayout).setVisibility(View.GONE);
                    alert.toast(ShowMessage.this, "Žinutės ir Struct. žinutės siunčiamos iš naujo.");
                    // The banner is hidden before the loop, so a second tap cannot run it again;
                    // each pending row gets repeat_in reset to 0 and is saved back.
                    for(messages message : kabancios ){
                        message.repeat_in = 0;
                        message.save();
                    }
                }
            });
        }

        // hide_igo is set when none of these four packages is installed, or, separately, when none
        // of the folders below is found; either test alone is enough.
        if(
            !CheckPackage.existed(this, "com.nng.igoprimoisr2014march24.javaclient")
            &&
            !CheckPackage.existed(this, "com.nng.igoprimoisr2013march24.javaclient")
            &&
            !CheckPackage.existed(this, "com.nng.igoprimoisr.javaclient")
            &&
            !CheckPackage.existed(this, "jp.pioneer.mbg.avicsync")
            ) {
            Log.e("E", "PRINT ERROR 1");
            hide_igo = true;
        }
        // Three folders in external storage are checked, then rootActions.getSD_folder; a blank
        // result from it counts as not found.
        if(
            !(new File(Environment.getExternalStorageDirectory(), "iGO")).exists()
            &&
            !(new File(Environment.getExternalStorageDirectory(), "iGO_Avic")).exists()
            &&
            !(new File(Environment.getExternalStorageDirectory(), "iGO_Basar")).exists()
            &&
            rootActions.getSD_folder("iGO").equals("")
          ){
            Log.e("E", "PRINT ERROR 2");
            hide_igo = true;
        }

        // hide_sygic_truck is set only when neither of the two packages is installed.
        if(
            !CheckPackage.existed(this, "com.sygic.truck")
            &&
            !CheckPackage.existed(this, "com.sygic.fleet")
            ) {
            hide_sygic_truck = true;
        }
        if(
            !CheckPackage.existed(this, "com.sygic.aura")
            ) {
            hide_sygic = true;
        }
        if(
            !CheckPackage.existed(this, "com.ptvag.navigator.app")
            ) {
            hide_ptv = true;
        }

        showMessageOther = new messagesInterface(this, this, hide_igo, hide_sygic, hide_sygic_truck, hide_ptv);
        ShowMessage.context = this;

        // ------------ kodas atnaujinus puslapi -------------
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pull to refresh only stops the spinner at once; no data is reloaded.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
            }
        });

        // --------------------------------
        // bind the socket service if it is not running
        // --------------------------------
        boolean serviceConnected = isMyServiceRunning(SocketService.class);
        boolean socketConnected = SocketService.socket_connected;
        // The service is bound only when it is neither in the running-services list nor reporting
        // a connected socket; otherwise bound stays false and m_service stays null.
        if(serviceConnected == false && socketConnected == false) {
            Intent serviceIntent = new Intent(this, SocketService.class);
            // BIND_AUTO_CREATE starts the service if needed; the result is kept so onDestroy knows
            // whether to unbind.
            bound = bindService(serviceIntent, m_serviceConnection, BIND_AUTO_CREATE);
        }

        // save some variables
        sv          = (ScrollView) findViewById(R.id.messageListScroll);
        messageList = (LinearLayout) findViewById(R.id.messageList);

        message = (EditText) findViewById(R.id.writeMessage);

        // A tap on the list calls notification.haveMessage with empty text, as the focus and click
        // handlers on the input below also do.
        sv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notification.haveMessage("", ShowMessage.context);
            }
        });

        // Starts the repeating print tick; the first run comes HANDLER_INTERVAL seconds after this
        // call.
        TimerWorker();

        // --------------------------------
        // events
        // --------------------------------
        // siuskime
        findViewById(R.id.sendMessage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled for 2000 ms to absorb repeated taps; re-enabling goes
                // through runOnUiThread because view changes must run on the UI thread.
                findViewById(R.id.sendMessage).setEnabled(false);
                Timeout.set(2000, new Timeout.event() {
                    public void e() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.sendMessage).setEnabled(true);
                            }
                        });
                    }
                });

                thisUserData user = new thisUserData();
                // A null user means nobody is logged in: nothing is sent and MenuActivity opens
                // instead.
                if(user.getUser()!=null) {
                    // Each replaceAll is a single pass over non-overlapping matches. For example,
                    // seven spaces become three after the first pass and two after the second, so
                    // "a" + 7 spaces + "b" ends as "a  b". Four newlines become two, then the
                    // result is trimmed.
                    final String messData = message.getText().toString().replaceAll("   "," ").replaceAll("  "," ").replaceAll("\n\n","\n").trim();
                    // Without a socket the user only sees a warning; the message still goes
                    // through setMsgToList below.
                    if (SocketService.socket_connected == false) {
                        alert.toast(ShowMessage.this, getString(R.string.no_internet_send_later));
                    }
                    // Only text that passes dataFixer.valiStr is sent, cleared from the input and
                    // drawn; otherwise the input keeps its text.
                    if(dataFixer.valiStr(messData)){
                        message.setText("");
                        // unixToTime receives seconds, hence the division of the millisecond clock
                        // by 1000.
                        setMsgToList(messData, (int) (System.currentTimeMillis()/1000));
                        scrollDown(100);
                    }
                }else{
                    alert.toast(ShowMessage.this, getString(R.string.jus_esate_atjungtas));
                    startActivity(new Intent(ShowMessage.this, MenuActivity.class));
                }
            }
        });

        // nuleidus krykla
        message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs both when the input gains and when it loses focus, since b is not checked.
                scrollDown(100);
                notification.haveMessage("", ShowMessage.context);
            }
        });
        message.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scrollDown(100);
                notification.haveMessage("", ShowMessage.context);
            }
        });
    }


    /**
     * Sends the text, adds a row marked unsent, then polls the database: first after 500 ms, then
     * every 1500 ms. When the local id gets a server id, the row shows sent. The poll stops when
     * the screen is destroyed.
     */
    void setMsgToList(String messData, int time) {
        // send.message returns the local row id that the poll below looks up.
        final long sms_id = send.message(messData, 0);

        // Inflated without a parent, so the row gets the default layout params of messageList when
        // added.
        final LinearLayout row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout._msg_me_lt, null);
        messageList.addView(row);
        EditText msg_text = (EditText) row.findViewById(R.id.msg_text);
        msg_text.setText(messData);
        TextView currTime = (TextView) row.findViewById(R.id.currTime);
        currTime.setText(new dataFixer().unixToTime(time));

        final TextView sended = (TextView) row.findViewById(R.id.sended);
        sended.setText(getString(R.string.neissiusta));

        // poll until the message gets a server id, then mark it as sent
        final Runnable rSend = new Runnable() {
            public void run() {
                messages zinute = new messages();
                // getServerIdById is true once the row has a server id; until then the runnable
                // reposts itself on the shared handler.
                if (zinute.getServerIdById((int) sms_id)) {
                    sended.setText(getString(R.string.issiusta));
                } else {
                    handler.postDelayed(this, 1500);
                }
            }
        };
        handler.postDelayed(rSend, 500);
        messageList.requestLayout();
    }

    /**
     * The runnable reposts itself until the screen is destroyed. While the app is in the background
     * it skips printing and leaves the flag set, so the pending update shows on the first tick
     * after return.
     */
    void TimerWorker() {
        Runnable writeText = new Runnable() {
            @Override
            public void run() {

                // The flag is cleared before printing, so a set that happens during printMsg is
                // not lost and shows on the next tick.
                if (have_new_message && !isAppInBackground.check(ShowMessage.this)) {
                    have_new_message = false;
                    showMessageOther.printMsg();
                    ShowMessage.scrollDown(100);
                }

                // Reposts after every run, printed or not, so the tick keeps going until onDestroy
                // clears the handler.
                handler.postDelayed(this, HANDLER_INTERVAL * 1000);
            }
        };
        handler.postDelayed(writeText, HANDLER_INTERVAL * 1000);
    }

    /**
     * True while a network is connected or connecting; with no active network,
     * getActiveNetworkInfo returns null and this returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Static and uses the static sv, so it scrolls the screen that last ran onCreate. The new
     * Handler binds to the calling thread's looper, so it must be called from a thread that has
     * one, such as the UI thread. ScrollView.scrollTo clamps the target, so 99999999 lands at the
     * bottom.
     */
    public static void scrollDown(int wait) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                sv.scrollTo(0, 99999999);
            }
        }, wait);
    }
    /**
     * Height of the scroll view's only child, which is the whole content.
     */
    public int getScrollHeight(){
        return  sv.getChildAt(0).getHeight();
    }
    /**
     * Scrolls to the current content height minus h after wait ms. For example, with h = 1200 from
     * getScrollHeight and the content now 2000, it scrolls to 800.
     */
    public void scrollDownDiference(final int h, int wait) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                int now = sv.getChildAt(0).getHeight();
                sv.scrollTo(0, now - h);
            }
        }, wait);
    }

    @Override
    public void onBackPressed() {
        // Clears the badge, opens MenuActivity and closes the chat, instead of the default back
        // behaviour.
        IconCount.setBadge(this, 0);
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Reset on every resume, so static users reach this instance again after another screen
        // was shown.
        ShowMessage.context = this;

        // update stuff
        final LinearLayout yraAtnaujinimaiLayout = (LinearLayout) findViewById(R.id.yraAtnaujinimaiLayout);
        findViewById(R.id.returnChat).setEnabled(false);
        new topLinearLayout(this, this,
                (LinearLayout) findViewById(R.id.neraInternetoLayout),
                yraAtnaujinimaiLayout,
                (LinearLayout) findViewById(R.id.nuklydoteNuoMarsrutoLayout),
                (LinearLayout) findViewById(R.id.yra_neisiustu_fotoLayout)
        )
                .topMenu(
                        (Button) findViewById(R.id.returnChat),
                        (Button) findViewById(R.id.returnPhotos),
                        (Button) findViewById(R.id.openRoutes),
                        (Button) findViewById(R.id.trips))
                .Events(new topLinearLayout.Events() {
                    public void changed(boolean before) {
                        // before is passed on as the block flag.
                        block_release(before);
                    }
                });

        thisUserData user = new thisUserData();
        user = user.getUser();

        // Without a logged-in user MenuActivity is opened, but the rest of onResume still runs.
        if(user != null){
            // The updates banner shows only when haveUpgrades is exactly 1; tapping it opens
            // LoggedInActivity.
            if(user.haveUpgrades==1) {
                yraAtnaujinimaiLayout.setVisibility(View.VISIBLE);
                yraAtnaujinimaiLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View vie) {
                        startActivity(new Intent(ShowMessage.this, LoggedInActivity.class));
                    }
                });
            }
        }else{
            startActivity(new Intent(this, MenuActivity.class));
        }
        // The list shown is capped at 25 before each print in onResume.
        showMessageOther.max_show_messages = 25;

        notification.haveMessage("", ShowMessage.context);
        showMessageOther.printMsg();
        // The list has just been printed, so the flag is cleared to keep the next tick from
        // printing it again.
        have_new_message = false;


    }
    /**
     * Just before the top layout changes, focus is kept out of the main layout. Focus returns
     * only 1000 ms after the change.
     */
    private void block_release(boolean block){
        if(block){
            ((RelativeLayout) findViewById(R.id.mainLayout)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }else{
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.mainLayout)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }, 1000);
        }
    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names with each running service. getRunningServices is deprecated, and on
        // newer Android versions it returns only this app's own services, which still include
        // SocketService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick and send-poll runnable so none touches views after destroy;
        // the printer's sentPoll is cleared the same way.
        handler.removeCallbacksAndMessages(null);
        showMessageOther.sentPoll.removeCallbacksAndMessages(null);
        if(bound) unbindService(m_serviceConnection);
    }


}
