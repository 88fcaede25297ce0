/*
 * Walks the driver's trip sheets through the list screen, the editor and the server. A sheet
 * pushed by the server and one made by the driver are listed, edited, saved and moved between the
 * current and done tabs. Each save is checked by the reisas map of the structured message it
 * sends, read by position in the server's message list. For that reason the test counts messages
 * before each save.
 */
package lt.meldavik.fotokameraapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lt.meldavik.fotokameraapp.db.keliones_lapas;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static lt.meldavik.fotokameraapp.JobUi.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripSheetsTest {

    /**
     * Returns the row titles in screen order, read from each row's klapo_pavadinimas view.
     */
    static List<String> titles(VairuotojoKelionesLapasListas list) {
        List<String> titles = new ArrayList<>();
        ViewGroup rows = list.findViewById(R.id.kelionesLapoListas);
        for (int i = 0; i < rows.getChildCount(); i++) titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.klapo_pavadinimas)).getText().toString());
        return titles;
    }

    static VairuotojoKelionesLapasAct edit(VairuotojoKelionesLapasListas list, String title) {
        ViewGroup rows = list.findViewById(R.id.kelionesLapoListas);
        // The title must be listed; otherwise indexOf gives -1, getChildAt returns null and the
        // click throws.
        rows.getChildAt(titles(list).indexOf(title)).findViewById(R.id.edit).performClick();
        // The editor is built from the intent that the row's edit button started.
        return Robolectric.buildActivity(VairuotojoKelionesLapasAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static Map<?, ?> sentReisas(int count) {
        // count is one-based: sentReisas(3) waits for three messages and reads the reisas map of
        // the third.
        waitUntil(() -> server().messages().size() >= count);
        return (Map<?, ?>) ((Map<?, ?>) server().messages().get(count - 1).structured).get("reisas");
    }

    static long unix(String time) throws Exception {
        // Parses a minute-precision time in the default time zone and returns whole seconds since
        // the epoch, the unit the sent times are compared in.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
    }

    @Test
    public void pushedAndNewSheetsAreListedEditedSentAndMovedBetweenTabs() throws Exception {
        grantAll();
        storeUser();
        MenuActivity menu = startApp().get();
        server().pushStructured("{\"k_lapas\":[{\"id\":777,\"pavadinimas\":\"Reisas 777\",\"pradzios_laikas\":1700000000,\"masina\":\"ABC123\",\"masinos_id\":41,\"vairuotojas\":\"Jonas\"}]}");
        waitUntil(() -> keliones_lapas.getById(777) != null);

        menu.findViewById(R.id.trips).performClick();
        ActivityController<VairuotojoKelionesLapasListas> listing = Robolectric.buildActivity(VairuotojoKelionesLapasListas.class, shadowOf(menu).getNextStartedActivity()).setup();
        VairuotojoKelionesLapasListas list = listing.get();
        assertEquals(Arrays.asList("Reisas 777"), titles(list));

        button(list, list.getString(R.string.naujas_keliones_lapas)).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The new sheet's id arrives as the k_lapas_Id extra and appears in its default title.
        long madeId = opened.getLongExtra("k_lapas_Id", 0);
        VairuotojoKelionesLapasAct made = Robolectric.buildActivity(VairuotojoKelionesLapasAct.class, opened).setup().get();
        assertEquals(madeId + " (Sukurta vairuotojo)", ((TextView) made.findViewById(R.id.keliones_lapo_pavadinimas)).getText().toString());
        made.findViewById(R.id.edit_k_lap_div).performClick();
        // The first field of the edit dialog takes the driver's own sheet number.
        editTexts(latestDialog()).get(0).setText("R-15");
        press(DialogInterface.BUTTON_POSITIVE);
        // Messages are counted before saving, so the save's message is the next one.
        int sent = server().messages().size();
        made.findViewById(R.id.issaugoti_pakeitimus).performClick();
        Map<?, ?> reisas = sentReisas(++sent);
        // A driver-made sheet is sent with id -1, and its local id goes in sukurtas_vairuotojo_id.
        assertEquals(-1, reisas.get("id"));
        assertEquals((int) madeId, reisas.get("sukurtas_vairuotojo_id"));
        assertEquals("R-15", reisas.get("ivede_savo_id"));
        listing.pause().resume();
        // After a resume, the driver-made sheet is listed first, under its typed number with both
        // suffixes.
        assertEquals(Arrays.asList("R-15 (Įvesta ranka) (Sukurta vairuotojo)", "Reisas 777"), titles(list));

        VairuotojoKelionesLapasAct sheet = edit(list, "Reisas 777");
        assertEquals("ABC123", ((TextView) sheet.findViewById(R.id.masina)).getText().toString());
        pickDate(sheet.findViewById(R.id.data_nuo), 2024, 5, 1);
        pickTime(sheet.findViewById(R.id.laikas_nuo), 8, 30);
        pickDate(sheet.findViewById(R.id.data_iki), 2024, 5, 3);
        pickTime(sheet.findViewById(R.id.laikas_iki), 18, 5);
        type(sheet, R.id.spidometras_pradzioje, "100000");
        type(sheet, R.id.spidometras_pabaigoje, "101200");
        type(sheet, R.id.papildomi_kilometrai, "15");
        type(sheet, R.id.kuro_likutis_pradzioje, "300");
        type(sheet, R.id.kuro_likutis_pabaigoje, "120");
        type(sheet, R.id.webasto_info, "2");
        type(sheet, R.id.motovalandos_pradzioje, "10");
        type(sheet, R.id.motovalandos_pabaigoje, "20");
        type(sheet, R.id.pastabos, " Be pastabu ");
        // Saving sends the fields typed above. The note is trimmed, and the vehicle and driver
        // fields come from the pushed sheet.
        sheet.findViewById(R.id.issaugoti_pakeitimus).performClick();
        reisas = sentReisas(++sent);
        assertEquals(777, reisas.get("id"));
        assertEquals(unix("2024-05-01 08:30"), ((Number) reisas.get("pradzios_laikas")).longValue());
        assertEquals(unix("2024-05-03 18:05"), ((Number) reisas.get("pabaigos_laikas")).longValue());
        assertEquals(100000, reisas.get("spidometro_pradzia"));
        assertEquals(101200, reisas.get("spidometro_pabaiga"));
        assertEquals(15, reisas.get("papildomi_km"));
        assertEquals(300, reisas.get("kuras_pradzioje"));
        assertEquals(120, reisas.get("kuras_pabaigoje"));
        assertEquals("Be pastabu", reisas.get("pastabos"));
        assertEquals(2, reisas.get("webasto_info"));
        assertEquals(10, reisas.get("motval_pradz"));
        assertEquals(20, reisas.get("motval_pab"));
        assertEquals(41, reisas.get("vilkiko_id_infotranse"));
        assertEquals("ABC123", reisas.get("vilkiko_nr"));
        assertEquals("Jonas", reisas.get("vairuotojas"));
        // After saving, the editor returns to the sheet list.
        assertEquals(VairuotojoKelionesLapasListas.class.getName(), lastStartedClass(sheet));

        sheet = edit(list, "Reisas 777");
        assertEquals("2024-05-01", ((TextView) sheet.findViewById(R.id.data_nuo)).getText().toString());
        assertEquals("08:30", ((TextView) sheet.findViewById(R.id.laikas_nuo)).getText().toString());
        // Confirming the aktualus_atliktas dialog moves the sheet off the current list and into
        // the ivykditi_ tab.
        sheet.findViewById(R.id.aktualus_atliktas).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        listing.pause().resume();
        assertEquals(Arrays.asList("R-15 (Įvesta ranka) (Sukurta vairuotojo)"), titles(list));
        list.findViewById(R.id.ivykditi_).performClick();
        assertEquals(Arrays.asList("Reisas 777"), titles(list));

        sheet = edit(list, "Reisas 777");
        // Confirming again brings the sheet back, so after the resume the list shows both sheets.
        sheet.findViewById(R.id.aktualus_atliktas).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        listing.pause().resume();
        assertEquals(Arrays.asList("R-15 (Įvesta ranka) (Sukurta vairuotojo)", "Reisas 777"), titles(list));
    }
}
