package lt.meldavik.fotokameraapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lt.meldavik.fotokameraapp.network.SocketService;

import static lt.meldavik.fotokameraapp.AppHarness.grantAll;
import static lt.meldavik.fotokameraapp.AppHarness.idle;
import static lt.meldavik.fotokameraapp.AppHarness.startApp;

/**
 * The start command of the README (not part of the test run): starts the server replacement and
 * the launcher, MenuActivity, under Robolectric and prints what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        grantAll();
        MenuActivity menu = startApp().get();
        idle(6000); // the status icons poll every 5 s
        System.out.println("\nMenuActivity, socket connected to 127.0.0.1: " + SocketService.socket_connected);
        print(menu.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\""
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
