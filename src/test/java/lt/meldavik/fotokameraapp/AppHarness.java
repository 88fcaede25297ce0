package lt.meldavik.fotokameraapp;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.network.SocketService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, against the server replacement on 127.0.0.1. Surefire
 * gives each test class its own JVM, so the server is started once per class.
 */
public final class AppHarness {
    public static final String DATABASE = "rvt01";
    public static final String PHONE = "860012345";
    public static final String PASSWORD = "slaptas";

    private static FakeServer server;
    private static ServiceController<SocketService> service;

    private AppHarness() {
    }

    public static FakeServer server() {
        if (server == null) {
            try {
                server = new FakeServer().start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            server.addAccount(DATABASE, PHONE, PASSWORD);
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server_ip setting, which the app reads before it connects. */
    public static void pointAtServer() {
        server();
        new _config(app()).set_server_ip("127.0.0.1");
    }

    /** The user row that a finished login leaves. */
    public static void storeUser() {
        thisUserData user = new thisUserData();
        user.databaseName = DATABASE;
        user.phoneNumber = PHONE;
        user.password = PASSWORD;
        user.save();
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Installs an app with a launcher activity in the package manager; flags go to its applicationInfo. */
    public static void install(String pkg, int flags) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /**
     * Opens MenuActivity, starts the SocketService it asks for and waits for the socket (and, with
     * a stored user, for the login's answer).
     */
    public static ActivityController<MenuActivity> startApp() {
        pointAtServer();
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        Intent intent = shadowOf(app()).getNextStartedService();
        // a device runs one service: the one an earlier test started ends first
        stopService();
        // an earlier test's socket may still count as connected until its disconnect arrives
        SocketService.socket_connected = false;
        service = Robolectric.buildService(SocketService.class, intent).create().startCommand(0, 1);
        // screens that bind to the service get the running one, as Android hands it over
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SocketService.class),
                service.get().onBind(intent));
        waitUntil(() -> SocketService.socket_connected);
        if (thisUserData.getUser() != null) {
            waitUntil(() -> !server().received("login").isEmpty());
        }
        idle(500);
        return menu;
    }

    /** Destroys the SocketService that startApp started, if it still runs. */
    public static void stopService() {
        if (service != null) service.destroy();
        service = null;
    }

    /** Lets the main looper's clock run along with real time for the given milliseconds. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + Duration.ofSeconds(30).toMillis();
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 30 s");
                idle(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
