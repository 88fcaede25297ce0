/*
 * Chat screen that draws the message history as one HTML page in a WebView instead of row views.
 * onCreate binds SocketService when it is not running, then repaintMessages reads up to
 * max_show_messages rows. Each row becomes a styled div through myMessage or managerMessage, and
 * the page is loaded with the css block in front. A progress overlay stays over the page until the
 * WebView reports 100 percent. Page script can call into Java through the Android object, which
 * only shows a toast.
 */
package lt.meldavik.fotokameraapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.List;

import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.smallClass.IconCount;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;

public class ShowMessageN extends AppCompatActivity{

    /**
     * Row limit passed to getMessages in repaintMessages.
     */
    int max_show_messages = 25;

    SocketService m_service;
    /**
     * True only if onCreate's bindService succeeded; onDestroy unbinds only then.
     */
    boolean bound = false;

    EditText message;                                                // main message
    public static LinearLayout messageList;                          // main layout, for messages divs
    public static ScrollView scrollview;                             // scrollview

    public static boolean have_new_message;                          // have something new to show ?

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


    String javascript = "";
    /**
     * Built when the activity object is created, before onCreate. This works because dbToPixels
     * reads Resources.getSystem rather than the activity's resources. Every size is converted to
     * device pixels; for example, font size 14 becomes 28px on a 320 dpi screen.
     */
    String css = "<style>" +
            ".div_block { display: block; margin-bottom: "+dbToPixels(4)+"px; width: 100%; }" +
            ".myMessage      { border: solid "+dbToPixels(1)+"px #dcdcdc; background: #e6e6e6; }" +
            ".managerMessage { border: solid "+dbToPixels(1)+"px #038fdb; background: #2C97DF; }" +
            ".managerMessage .timestamp { text-align: right; color: #ffffff; } " +
            ".imone { font-weight:bold; color:#fff; font-size: "+dbToPixels(15)+"px; } " +
            ".managerMessage .text { color:#fff; }  " +
            ".text { padding-top: "+dbToPixels(3)+"px; padding-bottom: "+dbToPixels(3)+"px; font-size: "+dbToPixels(14)+"px; display: block; }" +
            ".msg { width:70%; display:inline-block;  padding:"+dbToPixels(5)+"px; border-radius:"+dbToPixels(6)+"px; margin-bottom: "+dbToPixels(10)+"px; }" +
            ".timestamp { display:block; font-size: "+dbToPixels(12)+"px;  margin-top:"+dbToPixels(1)+"; }" +
            "</style>";

    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_message_c);

        // --------------------------------
        // bind the socket service if it is not running
        // --------------------------------
        boolean serviceConnected = isMyServiceRunning(SocketService.class);
        boolean socketConnected = SocketService.socket_connected;
        // Binds only when the service is neither running nor reporting a connected socket, as in
        // the other chat screen.
        if(serviceConnected == false && socketConnected == false) {
            Intent serviceIntent = new Intent(this, SocketService.class);
            bound = bindService(serviceIntent, m_serviceConnection, BIND_AUTO_CREATE);
        }

        // save some variables
        scrollview  = (ScrollView)   findViewById(R.id.messageListScroll);
        messageList = (LinearLayout) findViewById(R.id.messageList);
        message     = (EditText)     findViewById(R.id.writeMessage);
        progress_div =  (LinearLayout)  findViewById(R.id.progress_div);
        // The overlay is shown at start and hidden by the progress callback in repaintMessages
        // once loading reaches 100.
        progress_div.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress_);
        progressBar.setProgress(0);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so page script, and with it the Android interface, can run.
        webSettings.setJavaScriptEnabled(true);

        // Logs page console output and returns true to mark it handled. repaintMessages later
        // replaces this client, and the replacement does not log console output.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d("ConsoleMessage", cmsg.message() + " #" + cmsg.lineNumber() + " --" + cmsg.sourceId() );

                return true;
            }
        });

        // ------------ kodas atnaujinus puslapi -------------
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
            }
        });

        repaintMessages();
    }


    private Handler mHandler;
    LinearLayout progress_div;
    ProgressBar progressBar;
    private void repaintMessages(){

        // runOnUiThread lets this be called from any thread; called from onCreate on the UI
        // thread, it runs at once.
        runOnUiThread(new Runnable() {
            public void run() {
                String data = "";
                messages message = new messages();
                List<messages> messages_list = message.getMessages(max_show_messages);
                for(messages mess : messages_list) {
                    Log.e("MESSAGE", mess.toString());
                    // fromID 0 marks the user's own message (floated right); any other id is drawn
                    // as a manager message (floated left).
                    if(mess.fromID==0)
                        data += myMessage(mess);
                    else
                        data += managerMessage(mess);
                }

                // Progress below 100 moves the bar; at 100 the whole overlay is hidden.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {

                        if(progress == 100){
                            progress_div.setVisibility(View.GONE);
                        }else{
                            progressBar.setProgress(progress);
                        }
                    }
                });

                // Page script reaches WebAppInterface as window.Android.
                webView.addJavascriptInterface(new WebAppInterface(ShowMessageN.this), "Android");
                // A null base URL makes the page load with about:blank as its base; the content is
                // read as UTF-8, with the style block first and the messages inside a white span.
                webView.loadDataWithBaseURL(null,
                        css + javascript + "<span style='background:#fff;'>" + data + "</span>",
                        "text/html; charset=utf-8",
                        "utf-8",
                        null
                );
            }
        });
    }

    String myMessage(messages mess){
        // HTML-escaping makes characters such as < and & show as text; null or empty text shows as
        // three dots.
        String message = mess.message==null || mess.message.equals("") ? "..." : TextUtils.htmlEncode(mess.message);
        return "<div class='div_block'><div class='msg myMessage' style='float:right;'><span class='text'>" + message + "</span><span class='timestamp'>" + new dataFixer().unixToTime(mess.sended_received_date) + "</span></div></div>";
    }

    String managerMessage(messages mess){
        String message = mess.message==null || mess.message.equals("") ? "..." : TextUtils.htmlEncode(mess.message);
        // The manager name is used only when it has at least 2 characters; for example, "A" falls
        // back to the imone string resource.
        String imone = (mess.managerName!=null && mess.managerName.length()>=2) ? TextUtils.htmlEncode(mess.managerName) : getString(R.string.imone);
        return "<div class='div_block'><div class='msg managerMessage' style='float:left; '><span class='imone'>" + imone + "</span><span class='text'>" + message + "</span><span class='timestamp'>" + new dataFixer().unixToTime(mess.sended_received_date) + "</span></div></div>";
    }

    String importantManagerMessage(){

        return "<div class='div_block'></div>";
    }



    /**
     * Multiplies by densityDpi / DENSITY_DEFAULT (160), using the system display metrics; for
     * example, 5 at 480 dpi gives 15.
     */
    float dbToPixels(float rawDB){
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (rawDB)*((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    public void onBackPressed() {
        IconCount.setBadge(this, 0);
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares class names with each running service. getRunningServices is deprecated and on
        // newer Android versions returns only this app's own services.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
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
        if(bound) unbindService(m_serviceConnection);
    }


    public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        /** Show a toast from the web page */

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
