/*
 * Tests the help switch, the important-message dialog and the WebView chat. Turning the help
 * checkbox on in one screen's dialog keeps it on, so each screen opened later shows its own
 * tooltip over its own window. Turning it off closes the tooltip that is showing. An important
 * message can only be closed by approving it, which leads to the chat, and the web chat page shows
 * the manager's text escaped, before the driver's reply.
 */
package lt.meldavik.fotokameraapp;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import lt.meldavik.fotokameraapp.db.keliones_lapas;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static lt.meldavik.fotokameraapp.JobUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help button's tooltips, the important-message dialog and the WebView chat. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndDialogsTest {

    /** The text of the tooltip shown last, checked to be showing over the given screen. */
    private static String tooltip(Activity a) {
        // The latest popup must be showing and attached to a's window; its text is taken from the
        // first TextView that AccountTest.find gives.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(a.getWindow().getDecorView().getWindowToken(), popup.getContentView().getApplicationWindowToken());
        return AccountTest.find(popup.getContentView(), TextView.class).getText().toString();
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void theHelpSwitchShowsTheTooltipsOfEachScreen() {
        grantAll();
        storeUser();
        MenuActivity menu = startApp().get();
        server().pushStructured("{\"k_lapas\":[{\"id\":777,\"pavadinimas\":\"Reisas 777\",\"masina\":\"ABC123\",\"vairuotojas\":\"Jonas\"}]}");
        // The trip sheet must be stored before the routes screen's trip list can show it.
        waitUntil(() -> keliones_lapas.getPartById(777) != null);

        menu.findViewById(R.id.openRoutes).performClick();
        ActivityRoute routes = follow(menu, ActivityRoute.class);
        View help = routes.findViewById(R.id.help_button);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        // The help checkbox starts off; tapping it, then idling, closes the dialog and shows this
        // screen's tooltip.
        CheckBox expenses = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.kur_suvesti_islaidas);
        assertFalse(expenses.isChecked());
        expenses.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(routes.getString(R.string.spauti_cia_jei_nori_eiti_prie_islaidu_top_linear_layout), tooltip(routes));

        // the switch stays on: the trip sheet screens show theirs as they open
        routes.findViewById(R.id.trips).performClick();
        VairuotojoKelionesLapasListas trips = follow(routes, VairuotojoKelionesLapasListas.class);
        // Lets the trip list's tooltip appear before it is read.
        idle(300);
        assertEquals(trips.getString(R.string.kel_list_suvesti_informacija_), tooltip(trips));
        trips.findViewById(R.id.edit).performClick();
        VairuotojoKelionesLapasAct trip = follow(trips, VairuotojoKelionesLapasAct.class);
        assertEquals(trip.getString(R.string.cia_galima_ivesti_islaidas_grynais), tooltip(trip));
        // The motor-hours help button shows its own tooltip on the trip sheet.
        trip.findViewById(R.id.motovalandos_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(trip.getString(R.string._tutorial_masinos_irenginio_motovalandos), tooltip(trip));
        trip.findViewById(R.id.islaidos_grynais).performClick();
        VairuotojoIslaidosGrynaisList expensesList = follow(trip, VairuotojoIslaidosGrynaisList.class);
        // Kept so that, after switching help off, the test can check this same popup closed.
        PopupWindow shown = shadowOf(app()).getLatestPopupWindow();
        assertEquals(expensesList.getString(R.string.ivestkite_nauja_kvita_kl), tooltip(expensesList));

        // switched off, the open tooltips close
        expensesList.findViewById(R.id.help_button).performClick();
        expenses = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.kur_suvesti_islaidas);
        // The checkbox opens checked on the later screen, so the setting lasted across screens.
        assertTrue(expenses.isChecked());
        expenses.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
    }

    @Test
    public void anImportantMessageLeadsToTheChatAndTheWebChatShowsTheMessages() {
        grantAll();
        storeUser();
        startApp();
        // Sent with sender type "us" under the name Vadybininkas; the text holds <, > and & on
        // purpose.
        server().pushMessage("Atvykite <greičiau> & skambinkite", "us", "Vadybininkas");
        // The message counts as visible once it is stored, which the dialog needs before it opens.
        waitUntil(() -> lt.meldavik.fotokameraapp.db.messages.visoMatomuZinuciu() == 1);

        DialogImportantMessage important = Robolectric.buildActivity(DialogImportantMessage.class).setup().get();
        // Back does not close the dialog, so the message must be approved.
        important.onBackPressed();
        assertFalse(important.isFinishing());
        // Approving closes the dialog and opens the chat.
        important.findViewById(R.id.approveThisMessage).performClick();
        assertTrue(important.isFinishing());
        ShowMessage chat = follow(important, ShowMessage.class);
        ((EditText) chat.findViewById(R.id.writeMessage)).setText("Gerai");
        chat.findViewById(R.id.sendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShowMessageN web = Robolectric.buildActivity(ShowMessageN.class).setup().get();
        String page = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The manager's message floats left under the company name, with <, > and & escaped as
        // HTML entities.
        int manager = page.indexOf("<div class='msg managerMessage' style='float:left; '><span class='imone'>Vadybininkas</span>"
                + "<span class='text'>Atvykite &lt;greičiau&gt; &amp; skambinkite</span>");
        int own = page.indexOf("<div class='msg myMessage' style='float:right;'><span class='text'>Gerai</span>");
        // The driver's own reply floats right and comes after the manager's message in the page.
        assertTrue(page, manager > 0 && own > manager);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
