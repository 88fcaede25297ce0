/*
 * Keeps a Socket.IO link to the configured server alive from an Android service, sends queued and
 * failed messages from the local database, and writes incoming messages, files and read states
 * back into it. onCreate builds the socket through connect_io_socket, which registers every
 * handler in socket_io_events, then takes a partial wake lock, starts the 5-second timer in
 * startSocket and listens for signal strength. Static state (socket, socket_connected, wait, Cont,
 * notSended) is shared by the static send methods, the timer thread and the socket callbacks, so
 * those methods work only after onCreate has set Cont and the socket. On connect the service emits
 * login; the server's loginConf reply triggers resending of instant messages and, 2 seconds later,
 * of stored messages. Each stored message arms a 1.5-second no-response check that a msgSended
 * reply cancels and that otherwise calls reconnect.
 */
package lt.meldavik.fotokameraapp.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.Receivers.NetworkStateReceiver;
import lt.meldavik.fotokameraapp.Receivers.WakeAlarm;
import lt.meldavik.fotokameraapp.ShowMessage;
import lt.meldavik.fotokameraapp.__static_globals__;
import lt.meldavik.fotokameraapp._config;
import lt.meldavik.fotokameraapp.db.importantFastMessage;
import lt.meldavik.fotokameraapp.db.jsonParseMessages.writeMessageToDB;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.photos;
import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.smallClass.JsonParse;
import lt.meldavik.fotokameraapp.smallClass.SpaceInfo;
import lt.meldavik.fotokameraapp.smallClass.Timeout;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.fileStream;
import lt.meldavik.fotokameraapp.smallClass.notification;
import lt.meldavik.fotokameraapp.smallClass.playEffect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a started foreground service and can also be bound through MyBinder; almost all of its
 * logic is static so that other classes can send without a service reference.
 */
public class SocketService extends Service implements __static_globals__{

    /**
     * Set true only by the EVENT_CONNECT handler and cleared on EVENT_DISCONNECT and
     * EVENT_RECONNECT; the send methods check it in addition to socket.connected().
     */
    public static boolean socket_connected;
    @SuppressLint("StaticFieldLeak")
    public static Context Cont;
    private static Socket socket;
    /**
     * Set only by AlarmCont; while it is null the timer skips the unread-message reminder.
     */
    private static Context customContext;
    /**
     * repeat counts timer ticks down to the next unread reminder: the first comes after 4 ticks
     * (20 s), later ones every 6 ticks (30 s). lastStatusCheck holds epoch seconds of the last
     * signal report, starting at 0 so the first callback reports.
     */
    private int repeat = 4; int lastStatusCheck = 0;
    PowerManager powerManager; PowerManager.WakeLock wakeLock; PhoneCustomStateListener mPhoneStatelistener; TelephonyManager mTelephonyManager;
    /**
     * Returned from onBind so a bound client can reach the service and register its PakrIskrEvents
     * handler.
     */
    private IBinder mBinder = new MyBinder();

    /**
     * Set true after sendMessages emits; the next timer tick clears it instead of sending, so
     * while replies are pending stored messages go out at most every other tick, about every 10 s.
     */
    public static boolean wait = false;

    /**
     * Cancels and re-sets the WakeAlarm for the given context, then keeps that context for the
     * timer's unread reminder.
     */
    public static void AlarmCont(Context con){
        new WakeAlarm().cancelAlarm(con).setAlarm(con);
        customContext = con;
    }

    /**
     * Counter shared by sendMessages and the connect handler to space out internet_usage reports.
     */
    private static int repeat_data_snd = 0;
    /**
     * Tags that could not be emitted, created lazily and drained by resendInstantMessages; the
     * same tag may be queued more than once.
     */
    private static List<String> notSended;
    /**
     * Sends only when the transport is connected, socket_connected is set, at least one message is
     * stored and a user exists; each failed message is turned into JSON, saved with a higher
     * attempt count and then emitted.
     */
    public static void sendMessages(){ if (socket != null && socket.connected()) {
        if (socket_connected && new messages().getMessageCount() > 0){
            thisUserData f = new thisUserData();
            thisUserData uk = f.getUser();
            if (uk != null) {
                List<messages> failedMessages = new messages().getFailedMessages();
                if (failedMessages != null && failedMessages.size() > 0) {
                    for (messages message: failedMessages) {
                        JSONObject json = new JSONObject();
                        try {
                            // The attempt count is raised and stored by save() below before the
                            // emit, so it counts attempts whether or not the server confirms them.
                            message.repeat_in = message.repeat_in + 1;
                            json.put("id", message.getId());
                            json.put("txt", message.message);
                            json.put("date", message.sended_received_date);

                            // Jei zinute susieta su objektu siunciame ir objekta
                            if (message.objekto_id > 0 && message.objekto_tipas > 0){
                                json.put("o_typ", message.objekto_tipas);
                                json.put("o_id", message.objekto_id);
                            }

                            // Any positive file marker is sent as restricted_file, so a value of 9
                            // sends both restricted_file 9 and tipas -1 from the next check.
                            if (message.send_with_file > 0){
                                json.put("restricted_file", message.send_with_file);
                            }

                            if (message.send_with_file == 9){ // 9 - nes siuncia nuotraukos informacija
                                json.put("tipas", -1);
                            }

                            message.save(); // issaugom
                        } catch (JSONException e) { e.printStackTrace(); }

                        // Stabdome siuntima kol serveris neatsake
                        wait = true;
                        // Re-arms the single no-response check for every message, so only the last
                        // emit of the loop is timed; it is armed before the emit and a msgSended
                        // reply within 1.5 s cancels it.
                        ExecIfNoResponce.check(new SocketService.noConnection() { @Override public void reconnect() {
                            SocketService.reconnect(); // jei aktyvuojamas reiskias per 1.5 sek nebuvo atsakyta i serveri
                        }});
                        socket.emit("message", json);
                    }

                    // Sends data usage once the counter passes 5 and then resets it; starting from
                    // 0 the seventh call with failed messages sends it, as the check comes before
                    // the increment.
                    if (repeat_data_snd > 5){ repeat_data_snd = 0; socket.emit("internet_usage", KiekMBSunaudota.kiekKbPanaudojo(Cont)); }
                    repeat_data_snd++;

                }
            }
        }
    }}

    // SIUNCIAM REQUEST SU JAU EGZISTUOJANCIO USER DUOMENIM APIE LOGIN( ji nori patvirtinti kad jo duomenys yra teisingi )
    private static void login() throws JSONException {
        // Without a stored user no login is emitted at all.
        thisUserData f = new thisUserData();
        thisUserData uk = f.getUser();
        if (uk != null) {
            JSONObject json = new JSONObject();
            json.put("database", uk.databaseName);
            json.put("phone", uk.phoneNumber);
            json.put("pass", uk.password);
            json.put("version", APP_VERSION);
            // getIMEI returns an empty string when the phone-state permission is missing.
            json.put("IMEI",getIMEI(Cont));
            json.put("FreeSpace", new SpaceInfo().FreeSpace());

            socket.emit("login", json);
        }
    }

    // SUKURIAM SOCKET PRISIJUNGIMA IS NAUJO
    public static void connect_io_socket(){
        // Siunciame nauja socket prisiungima
        IO.Options options = new IO.Options();
        // forceNew gives a fresh manager instead of a cached one for the same URL; the client
        // reconnects by itself every 1 s, practically without limit, and waits 20 s per connect
        // attempt.
        options.forceNew = true;
        options.reconnection = true;
        options.timeout = 20000; // 20 sekundziu laukiam kol prisijungs
        options.reconnectionDelay = 1000; // jeigu nutruko rysys bandysim rišti kas 1 sekundę
        options.reconnectionAttempts = 999999; // bandysim daug kartų prisiungti

        // The old socket is disconnected and closed before being replaced, so its handlers no
        // longer run; the new socket gets its handlers again from socket_io_events.
        try {
            // jeigu jau buvo klausomi eventai nuresetinam
            if (socket != null){socket.disconnect().close();}

            // sukuriam nauja socket dar karta
            socket = IO.socket("http://" + new _config(Cont).server_ip() + ":" + SERVER_PORT, options);

            // uzregistruojam eventus dar karta
            socket_io_events();

        } catch (URISyntaxException e) {
            // A server address that does not form a valid URI ends the caller with an unchecked
            // exception and leaves the old socket field in place.
            throw new RuntimeException("Socket connection failed.",e);
        }
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(){
        // Cont must be set first because connect_io_socket reads the server address through a
        // config built from it.
        super.onCreate(); Cont = this;

        connect_io_socket(); // prisijungiam

        // Keep device alive
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running with the screen off; it is held without
        // timeout until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Keep TABLET alive");
        wakeLock.acquire(); // nepaleidžiam miego

        // Vykdom socketu ir data validavima.
        // Jeigu internetas nupuola tikrinam kas 5sek kol vėl internetas susigrąžinamas
        // Ir jeigu pavyko prisijungti tuomet vykdom serverio ir telefono validavimą
        // Taipogi tikrinu interneta jeigu visiškai pakibo nuimam konekcija ir vėl atstatom.
        startSocket();

        // Telephono signal strenght statistics
        mPhoneStatelistener = new PhoneCustomStateListener();
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Registers for signal-strength callbacks; reports are throttled inside
        // PhoneCustomStateListener.
        mTelephonyManager.listen(mPhoneStatelistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS );

    }

    // JEIGU KAŽKAS KRITO NETYČIA NUIMAM SOCKETĄ IR VĖL SUKURIAM ...
    public static void reconnect() {
        // Drops and reopens the same socket object, keeping its registered handlers; called by the
        // no-response check and on network changes, and assumes connect_io_socket has already
        // created the socket.
        Log.e("E", "RECONNECT");
        socket.disconnect();
        socket.connect();
    }

    // SIUNCIA ZINUTES I SERVERI KRITINGAS
    public static void sendInstantMessage(String tag, Object message) {
        // Null messages are ignored; any other object is sent by its toString form.
        if (message == null) return;

        // Removing the text firstLogin and comparing shows whether it occurs anywhere; for example
        // a message containing "firstLogin":true differs after removal and goes to the else branch
        // unsaved.
        String msg = message.toString().replace("firstLogin", "");

        // Normal messages are stored first, so a message sent while offline is not lost; the row
        // id travels as the third emit argument and the "upd" handler deletes the row when the
        // server returns that id.
        if (msg.equals(message.toString())) { // Jei argumentas nera firstLogin
            importantFastMessage ifm = new importantFastMessage(); // atidarom lentele
            ifm.type = tag;
            ifm.object = message.toString(); //pavyks ar ne irasom i db
            // The stored type number decides how resendInstantMessages rebuilds the value from its
            // text.
            ifm.object_type = importantFastMessage.getTypeNumberByClass(String.valueOf(message.getClass()));
            // Stored as epoch seconds.
            ifm.Data = (int) (System.currentTimeMillis() / 1000L);
            ifm.repeat_time++;
            ifm.save();

            if (socket_connected) {
                socket.emit(tag, message, ifm.getId()); // siunciam i serveri
            }
        }else { // jeigu firstLogin tiesiog iskart siunciame
            // First-login messages are not stored, so they are dropped when the socket is not
            // connected.
            if (socket_connected)
            socket.emit(tag, message); // siunciam i serveri
        }
    }

    // SIUNCIA ZINUTES I SERVERI
    public static void sendInstantMessage(String tag){
        // Tag-only events go out only with both the transport and socket_connected up; otherwise
        // the tag waits in notSended.
        if (socket != null && socket.connected() && socket_connected) {
            socket.emit(tag);
        }else {
            if (notSended == null) notSended = new ArrayList<>();
            notSended.add(tag);
        }
    }

    // RESINDINAM ZINUTES KURIOS NEPAVYKO
    private static void resendInstantMessages(){
        // Does nothing until socket_connected is set, which is why loginConf and the timer call it
        // only while connected.
        if (socket_connected) { // Jeigu konektas ir inicializuotas prisijungimas
            // siunciam kurios nepavyko
            if (notSended != null){ // jeigu kokiu tai budu ne null
                // The tags are copied and the list cleared before sending because
                // sendInstantMessage may add a tag back to notSended while the loop runs.
                List<String> tags = new ArrayList<>(notSended); notSended.clear();
                for (String str: tags){ sendInstantMessage(str); }
            }

            // Instant messages
            List<importantFastMessage> failedSub = importantFastMessage.getAll();
            // Every stored row is emitted again with its id and stays in the table until "upd"
            // removes it, so an unconfirmed row is resent on each loginConf and each hundredth
            // connected second.
            if (failedSub != null && failedSub.size() > 0) {
                for (importantFastMessage message : failedSub) {
                    // Type 4 goes out as the stored text, 3 as an int, 1 as a JSONObject and 2 as
                    // a JSONArray; rows with any other type are skipped, and unparsable JSON is
                    // only printed.
                    switch (message.object_type) {
                        case 4: socket.emit(message.type, message.object, message.getId()); break;
                        case 3:
                            socket.emit(message.type, Integer.parseInt(message.object), message.getId()); break;
                        case 1:
                            try {
                                JSONObject json = new JSONObject(message.object);
                                socket.emit(message.type, json, message.getId());
                            } catch (JSONException e) { e.printStackTrace(); }
                            break;
                        case 2:
                            try {
                                JSONArray json = new JSONArray(message.object);
                                socket.emit(message.type, json, message.getId());
                            } catch (JSONException e) { e.printStackTrace(); }
                            break;
                    }
                }
            }


        };
    }

    /**
     * check_internet_quality counts connected ticks toward the periodic resend; timer is kept so
     * onDestroy can cancel it.
     */
    private int check_internet_quality = 0; private Timer timer;
    /**
     * Starts connecting, then runs a task on the Timer's own thread 5 s after start and every 5 s
     * after that, and hooks network changes to reconnect.
     */
    private void startSocket() {

        // Pradedame jungtis
        socket.connect();

        (timer = new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                // The unread reminder runs only after AlarmCont has supplied a context.
                if (customContext != null) {
                    // With repeat starting at 4 the reminder first fires on the fourth tick (20
                    // s), after which it is reset to 6 for a 30 s period.
                    repeat--; if (repeat == 0) { repeat = 6; // 30 sekundžių kol nepakartoja

                        List<messages> unreadMessages = new messages().getNotificationMessageCount();
                        if (unreadMessages != null && unreadMessages.size() > 0){ Log.e("W", "REPEAT");
                            // tik trumpa vibracija jeigu pranesimai iki siol nebuvo perskaityti
                            playEffect.simpleVibration(customContext, 2);
                            String out = "";
                            for (messages message : unreadMessages) {
                                if (message.message != null) {
                                    // Each unread text becomes a bullet, two spaces and the system
                                    // line separator.
                                    out += "\u2022  " + message.message + "  " + System.getProperty("line.separator");
                                }
                            }
                            // substring drops the last character, which is the trailing newline on
                            // Android, before the text is shown.
                            if (out.length() > 0) notification.haveMessage(out.substring(0, out.length() - 1), Cont);
                        }
                    }
                }

                // Before a socket exists the tick does no socket work.
                if (socket == null){}else{
                    // If socket connected
                    if (socket.connected()) {
                        // A tick right after a send is skipped once, giving the server time to
                        // confirm.
                        if (wait) { // praleidziam viena karta ir leidziam siusti vel
                            wait = false;
                        }else {
                            if (new messages().getMessageCount() > 0) {
                                sendMessages();
                            }
                        }

                        // kas 100 sekundziu perziurim ar buvo kokiu nors budu nepavykusiu zinuciu
                        if (check_internet_quality == 20) {
                            // Reached on every twentieth connected tick, about 100 s of connection
                            // at 5 s per tick; ticks while disconnected do not advance the
                            // counter.
                            check_internet_quality = 0;
                            resendInstantMessages();
                        }
                        check_internet_quality++;
                    }else {
                        // Connect is retried on every disconnected tick in addition to the
                        // client's own reconnection.
                        socket.connect();
                    }
                }
            }
        }, 5000, 5000);

        // Jeigu nutrūksta internetas ir tada vėl atsiranda
        NetworkStateReceiver.addEvent(new NetworkStateReceiver.stateChanged() { @Override public void e() {
            // Isvalom konekcija
            reconnect();
        }});
    }

    //*****************************************
    // SOCKET CONNECT LISTNERS RECIVER CLASSES
    //*****************************************
    public static class c_ev {
        /**
         * Listeners are only ever added, never removed, and are called in the order added from the
         * socket's event thread.
         */
        private static List<connected_disconnected> events;
        public static void add(connected_disconnected events_) {
            if (events == null) events = new ArrayList<>();
            events.add(events_);
        }
        public static void connected(){
            if (events != null) for (connected_disconnected to:events) { to.connected(); }
        }
        public static void disconnected(){
            if (events != null) for (connected_disconnected to:events) { to.disconnected(); }
        }
    }

    //---------------<<< EVENT SOCKETS IO>>>-----------------------------------------------------------------------------
    // **************************************
    //        KAS DARYTI GAVUS DUOMENIS NU SERVERIO
    // **************************************
    public static void socket_io_events(){
        // Handlers belong to the current socket instance, so this must run after each new socket
        // is created, as connect_io_socket does.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {  // SEKMINGAI PRISIJUNGEM
            @Override
            public void call(Object... args) { socket_connected = true;
                c_ev.connected(); // THOSE A LISTENER OF CONNECTED DISCONECTED

                // A JSON error while building the login request is ignored and no login is sent.
                try { login(); // siunciam prisijungima
                } catch (JSONException ignored) {}

                // POST TO WRITE INTERNET USAGE // 5 sekundes uždelsiu
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { @Override public void run() {
                    // uzpushinam internetinio duomenu suvartojimą
                    if (repeat_data_snd == 0){ socket.emit("internet_usage", KiekMBSunaudota.kiekKbPanaudojo(Cont)); }
                    // Five seconds after connecting, usage is reported only when the counter is 0;
                    // it then wraps at 4, so with no sendMessages activity every fourth connect
                    // sends a report.
                    repeat_data_snd++; if (repeat_data_snd >= 4){ repeat_data_snd = 0; }
                }},5000);
            }})
          .on("loginConf", new Emitter.Listener() { // JEIGU PRISIJUNGE PRIE SERVERIO SEKMINGAI
              @Override
              public void call(Object... args) { resendInstantMessages(); // PERSIUNCIAM ZINUCIU LIKUCIAS
                  // PO 2 SEK SIUNCIAM NEISSIUSTAS ZINUTES
                  Timeout.set(2000, new Timeout.event() { @Override public void e() {
                      sendMessages(); }});

                  // The reply is expected as a JSONObject; with firstLogin true the registered
                  // login listener gets success or, if an error key exists, error.
                  if (args != null) { if (args.length > 0) {
                        if (args.length > 0) { JSONObject json = (JSONObject) args[0];
                            if (json.has("firstLogin") ) {
                                try {
                                    if (json.has("firstLogin")) { boolean firstLogin = json.getBoolean("firstLogin");
                                        if (firstLogin){
                                            // If no listener is registered through ev.login, the
                                            // first-login result is not reported anywhere.
                                            if (ev.listener() != null){
                                                if (!json.has("error")){  ev.listener().success();
                                                }else {  ev.listener().error(); }
                                            }
                                        }else {
                                            // A rejected normal login keeps the client code and
                                            // phone in config, marks bad logins and deletes the
                                            // stored user, so later connects emit no login until a
                                            // user is stored again.
                                            if (json.has("error")){ if (Cont != null){
                                                alert.toast(Cont, Cont.getString(R.string.blogi_prisijungimo_duomenys));
                                                _config config = new _config(Cont);
                                                thisUserData uk = thisUserData.getUser();
                                                if (uk != null){
                                                    config.set_client_code(uk.databaseName);
                                                    config.set_phone_number(uk.phoneNumber);
                                                    config.set_is_bad_logins(true);
                                                    new thisUserData().removeUser();
                                                  }
                                                }}
                                        }
                                    }}
                                catch (JSONException ignored){}

                            }else {
                                //Out if unauthorize
                                if (json.has("error")){ if (Cont != null) {
                                    alert.toast(Cont, Cont.getString(R.string.blogi_prisijungimo_duomenys));
                                    _config config = new _config(Cont);
                                    thisUserData uk = thisUserData.getUser();
                                    if (uk != null){
                                        config.set_client_code(uk.databaseName);
                                        config.set_phone_number(uk.phoneNumber);
                                        config.set_is_bad_logins(true);
                                        new thisUserData().removeUser();
                                }}}}
                        }}
                  }
              }//end event
          })
          .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
              // Listeners hear about the disconnect before the flag is cleared.
              @Override public void call(Object... args) { c_ev.disconnected();
                  socket_connected = false; Log.e("SOCKET","EVENT_DISCONNECT");
              }})
          .on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
              // The flag stays false until the next EVENT_CONNECT sets it again.
              @Override public void call(Object... args) {socket_connected = false; Log.e("SOCKET","EVENT_RECONNECT");}});

        //***********************************************
        // GAVUS ATSAKYMA KAD ZINUCIA BUVO SEKMINGAI GAUTA
        //***********************************************
        socket.on("msgSended", new Emitter.Listener() { // Kai serveris patvirtina zinutes
            @Override public void call(Object... args) {
                // Any confirmation cancels the pending no-response check before the payload is
                // parsed.
                ExecIfNoResponce.responced(); // nebetikrinti ar buvo priimta

                Log.e("S", " BANDO PATVIRTINTI ZINUTE");
                for (Object obj: args){
                    try {
                        JSONObject json = (JSONObject) obj;
                        // Each argument carries the local id and the server id; a positive result
                        // also stores the server id on the matching photo.
                        int result = new messages().setReadedMessageByID(json.getInt("id"), json.getInt("server_id"));
                        if (result > 0) { // jei pavyko ja pazymeti
                            // TADA irasom jos naudai serva id
                            photos.update_server_id(json.getInt("id"), json.getInt("server_id"));
                        }
                        // jeigu pavyko ir tai nuotrauka ===> Tuomet paruoštas siuntimui
                        if (result == 9){
                            new sendImagesToServerF(Cont, null)
                                    .paruosti_siuntimui( json.getInt("server_id") );
                        }
                    } catch (NullPointerException e){e.printStackTrace();
                        // Parse failures are reported to the server through sendInstantMessage, so
                        // they are stored and resent until confirmed.
                        Log.e("ERROR", "infotrans appse iškilo rimta problema! Nr:1");
                        sendInstantMessage("log","infotrans appse iškilo rimta problema! Nr:1"); }
                    catch (JSONException e) { e.printStackTrace();
                        Log.e("ERROR", "infotrans appse iškilo rimta problema! Nr:2");
                        sendInstantMessage("log","infotrans appse iškilo rimta problema! Nr:2");}

                }
            }
        });

        //***********************************************
        // SERVERIS SIUNCIA ZINUCIA KURIA PRIVALOM ISSAUGOT
        //***********************************************
        socket.on("msgRec", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                for (Object obj : args) {
                    try { JSONObject json = (JSONObject) obj;
                        // Each object is handed to writeMessageToDB, whose failure to parse is
                        // logged to the server with the exception text.
                        new writeMessageToDB(Cont, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendInstantMessage("log","infotrans appse iškilo rimta problema! Nr:3 \n" + e.toString());
                    } //end catch
                }
            }
        });

        // pazymim svarbias zinutes kaip perskaitytas
        socket.on("Impr", new Emitter.Listener() { @Override public void call(Object... args) {
            for (Object obj : args) {
                // Each argument is an Integer id of an important message to mark as read.
                Integer id = (Integer) obj;
                new messages().updateToReadedImportant(id);
            }}});

        // zinutes kurias reikia pazymeti kaip perskaitytas
        socket.on("tblr", new Emitter.Listener() {  @Override public void call(Object... args) {
            try {
                // Each argument is a JSONArray of ids; a non-integer entry is reported and
                // skipped, while a non-array argument stops the loop silently.
                for (Object obj: args){ JSONArray array = (JSONArray) obj;
                for (int i = 0; i < array.length(); i++) { try { new messages().getForReaded(array.getInt(i));
                }catch (JSONException ignored) { sendInstantMessage("log","infotrans appse iškilo rimta problema! Nr:4"); }}
            }} catch (ClassCastException e) { } }
        });




        // Marks the stored user as having updates; database errors are ignored.
        socket.on("HaveUpdated", new Emitter.Listener() {  @Override public void call(Object... args) { try {
            thisUserData f = new thisUserData();
            thisUserData uk = f.getUser();
            if (uk != null) { uk.haveUpgrades = 1;
            uk.save(); }
        } catch (SQLiteException ignored) { }}});

        // GAVOM INFO KAD SIUNCIAM FAILUS
        socket.on("F", new Emitter.Listener() {  @Override public void call(Object... args) {
            // Needs the file type and byte payload; a third argument is used as the server id only
            // when positive, otherwise 0 is used.
            if (args.length >= 2) {
                int file_type = (int) args[0];
                byte[] bufer = (byte[]) args[1];
                int server_id = 0; if (args.length > 2 && (int) args[2] > 0) { server_id = (int) args[2]; }
                Log.e("FILE", "READED, Server ID: " + server_id + ", File ID: " + file_type);

                // The file is stored first and then acknowledged with the same type and server id;
                // events with fewer than two arguments get no acknowledgement.
                new JsonParse().file_writed(server_id, file_type, bufer);
                // pranesam serveriui kad failas gautas
                socket.emit("FR", file_type, server_id);
            }
        }
        });

        socket.on("upd", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The argument is the importantFastMessage id that was sent as the third emit
                // argument; deleting the row stops further resends.
                if (args != null) {
                    // updatas buvo sekmingai atliktas ismetam is duomenu bazes
                    importantFastMessage.remove((Integer) args[0]);
                }
            }
        });

        socket.on("internet_used_android", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // A server request answers with current usage at once, without the counter used
                // elsewhere.
                socket.emit("internet_usage", KiekMBSunaudota.kiekKbPanaudojo(Cont));
            }
        });

        // PRIEMIMO PERDAVIMO AKTAI
        socket.on("validate_masinos_nr", new Emitter.Listener() {@Override public void call(Object... args) {
            // Acceptance-transfer events are forwarded to the handler a bound client set through
            // MyBinder; without one they are logged and dropped.
            if (PakrIskrEvents != null) { PakrIskrEvents.validate_masinos_nr((int) args[0], (String) args[1], ((int) args[2]));
            } else { Log.e("EVENT", "KLAIDA SU validate_masinos_nr - PakrIskrEvents IS NULL");
            }
        }});
        socket.on("priemimo_perdavimo_akto_history",new Emitter.Listener() {@Override public void call(Object... args) {
            if (PakrIskrEvents != null) {
                PakrIskrEvents.priemimo_perdavimo_akto_history((JSONArray) args[0], (Integer) args[1], (String)args[2],(String) args[3]);
            } else { Log.e("EVENT", "KLAIDA SU priemimo_perdavimo_akto_history - PakrIskrEvents IS NULL"); }}});
        socket.on("F_history",new Emitter.Listener() {@Override public void call(Object... args) {
            if (PakrIskrEvents != null) {
                int file_type = (int) args[0];
                byte[] bufer = (byte[]) args[1];
                String file_name = (String)args[2];
                try { // issaugom pasiemta
                    // The file name comes from the server and is resolved by fileInFolder, which
                    // rejects names that would land outside the target folder.
                    FileOutputStream out = new FileOutputStream(fileInFolder(fileStream.PATH_OTHER, file_name));
                    out.write(bufer);
                    out.close();
                    // Success reports a null error with the type and name; failures report the
                    // exception name with a null name.
                    PakrIskrEvents.fileUploaded(null, file_type, file_name); // pranesam sekminga
                } catch (FileNotFoundException e) { e.printStackTrace();
                    PakrIskrEvents.fileUploaded("FileNotFoundException", file_type, null);
                } catch (IOException e) { e.printStackTrace();
                    PakrIskrEvents.fileUploaded("IOException", file_type, null);
                }}}
        });

    }
    // Grazina faila, kuris yra nurodytame aplanke
    private static File fileInFolder(String folder, String name) throws IOException {
        // Both paths are canonical, so ".." parts and links are resolved before comparing; for
        // folder "/a/b/" and name "../c.jpg" the target is "/a/c.jpg", which lacks the "/a/b/"
        // prefix and is refused.
        File base = new File(folder).getCanonicalFile();
        // The name is appended to the folder as is, so the folder string must end with a separator
        // for a plain name to pass the check.
        File target = new File(folder + name).getCanonicalFile();
        if (name == null || !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new FileNotFoundException(String.valueOf(name));
        }
        return target;
    }
    //][][][][][][][][][][][][][][][][]  IO SOCKETŲ GAVIMO EVENTAI [][][][][][][][][][][][][][][][]
    //---------------<<< END EVENT SOCKETS IO>>>-----------------------------------------------------------------------------

    // Gaunam irengino IMEI id
    public static String getIMEI(Context context) {
        TelephonyManager teleMngr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone-state permission an empty string is returned instead of calling
        // getDeviceId.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return teleMngr.getDeviceId();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later the channel must exist before the notification that uses it is
        // posted.
        createNotificationChannel();

        // Tapping the notification opens ShowMessage.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ShowMessage.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, "InfotransServiceMessenger")
            .setContentTitle("Infotrans messenger is running")
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.mipmap.ic_launcher).build();
        // Running in the foreground with an ongoing notification keeps the service from being
        // treated as background work; START_STICKY asks the system to recreate it after it is
        // killed.
        startForeground(10221455, notification);
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26; creating an existing channel again leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel("InfotransServiceMessenger", "Infotrans Messenger", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the wake lock, stops the timer and closes the socket; the static fields keep
        // their last values.
        super.onDestroy(); if (wakeLock != null) {
            wakeLock.release();
        }
        timer.cancel();
        socket.disconnect().close();
    }

    /**
     * Lets a bound client get the service instance and register acceptance-transfer handlers.
     */
    public class MyBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
        public void createEventHandler(priemimoPerdavimoSpecEvents events){
            // Stored in a static field, so one handler serves all socket events until another
            // client replaces it.
            PakrIskrEvents = events;
        }
    }

    // priemimo perdavimo aktu ivykiai
    public static priemimoPerdavimoSpecEvents PakrIskrEvents;
    public interface priemimoPerdavimoSpecEvents {
        void validate_masinos_nr(int id, String barcode, int like);
        void priemimo_perdavimo_akto_history(JSONArray data,int type, String token, String type_list);
        void fileUploaded(String error, int server_id, String path);
    }

    //--------------------------------------------------------------------------------------
    public interface login{ void success(); void error(); }
    /**
     * Holds a single first-login listener; each call to login replaces the previous one.
     */
    public static class ev {
        static login listener;
        public static void login(login listener_) { listener = listener_;}
        public static login listener(){ return listener;} }
    //-----------------------------------------------------------------------------------------------

    public interface connected_disconnected{ void connected(); void disconnected(); }
    //--------------------------------------------------------------------------------------

    // jeigu per 1.5 sek nebuvo atsakyta, jungiames is naujo
    public interface noConnection { public void reconnect();}
    /**
     * Keeps at most one pending reconnect check; both methods are synchronized because check runs
     * on the sending thread and responced on the socket thread, while the posted runnable runs on
     * the main looper.
     */
    static class ExecIfNoResponce {
        private static Runnable runnable;
        private static Handler handler;
        static synchronized void check(final noConnection rc){
            responced(); // the pending check is replaced by this one
            handler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() { @Override public void run() { rc.reconnect(); }};
            // If nothing cancels it within 1500 ms, for example an emit at 0 ms with no msgSended
            // by 1500 ms, the callback's reconnect runs.
            handler.postDelayed(runnable, 1500); } 

        static synchronized void responced(){
            if (handler != null && runnable != null) { handler.removeCallbacks(runnable); }
            handler = null; runnable = null;
        }
    }

    // JEIGU PAVYKO GAUTI SIGNALO STIPRUMAS PER 15MIN KARTAM Kartu
    public class PhoneCustomStateListener extends PhoneStateListener {
        /**
         * Last GSM signal value that was reported.
         */
        public int signalSupport = 0;
        public PhoneCustomStateListener() {
            super();
        }
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength); // jeigu tik kas 15min siunciam
            // Reports at most once per 900 s: with the last report at 1000 s, a callback at 1800 s
            // is skipped and one at 1901 s reports.
            if (lastStatusCheck > (int) (System.currentTimeMillis() / 1000L) - 900 ){
            } else { // jei nustatyta linku per 15min nuskaitykim
                // The timestamp is updated before the connection check, so a reading taken while
                // offline or without a user blocks further reports for the next 15 minutes.
                lastStatusCheck = (int) (System.currentTimeMillis() / 1000L);
                signalSupport = signalStrength.getGsmSignalStrength(); // Siun tai serveriui pranesima
                if (socket != null && socket.connected() && socket_connected ) {
                    thisUserData f = new thisUserData(); thisUserData uk = f.getUser();
                    if (uk != null) { socket.emit("gsm_signal", signalSupport); }
                }
            }
        }
    }}
