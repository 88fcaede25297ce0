/*
 * Covers the trip sheet's driver and manager route screens, opened directly with the extras their
 * buttons put in the intent. startWithTrip is the shared setup: it pushes trip sheet 777
 * (speedometer 1000 to 1090) and two countries, then waits until both are stored. The first test
 * fills in a day, checks that a negative tonnage is rejected, and checks the marsrutas message
 * sent for the saved day. It then checks the list's comparison of route km against speedometer km.
 * The second test pushes a manager route of three points and checks the planned and driven km of
 * each of its two legs and of the leg editor.
 */
package lt.meldavik.fotokameraapp;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.db.keliones_lapas;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.db.vairuotojo_marsrutas;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static lt.meldavik.fotokameraapp.JobUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip sheet's route screens, reached by the intents of their hidden buttons. */
@RunWith(RobolectricTestRunner.class)
public class RouteDaysTest {

    /** A trip sheet 777 (speedometer 1000 to 1090) and the countries, pushed by the server. */
    private static keliones_lapas startWithTrip() {
        grantAll();
        storeUser();
        startApp();
        // The push is skipped when trip 777 is already stored, so setup can run again without
        // duplicating data.
        if (keliones_lapas.getPartById(777) == null) {
            server().pushStructured("{\"k_lapas\":[{\"id\":777,\"pavadinimas\":\"Reisas 777\",\"pradzios_laikas\":1700000000,"
                    + "\"spidometro_pradzia\":1000,\"spidometro_pabaiga\":1090,\"masina\":\"ABC123\",\"vairuotojas\":\"Jonas\"}],"
                    + "\"salis\":[[1,\"LT\",\"Lietuva\",\"Lithuania\",\"Литва\"],[2,\"PL\",\"Lenkija\",\"Poland\",\"Польша\"]]}");
            // Waits for the trip and both countries, because the country spinner and country codes
            // need them.
            waitUntil(() -> keliones_lapas.getPartById(777) != null && salys.getAll().size() == 2);
        }
        return keliones_lapas.getPartById(777);
    }

    @Test
    public void aSavedDaySendsMarsrutasAndTheListComparesItWithTheSpeedometer() throws Exception {
        keliones_lapas trip = startWithTrip();
        // as the trip sheet's hidden "route" button does
        Intent intent = new Intent(app(), VairuotojoMarsrutasList.class);
        // The list takes the local trip id and the trip number as separate extras.
        intent.putExtra("k_lapas_Id", trip.getId());
        intent.putExtra("reiso_nr", 777);
        VairuotojoMarsrutasList list = Robolectric.buildActivity(VairuotojoMarsrutasList.class, intent).setup().get();
        assertEquals("ABC123", text(list.getWindow().getDecorView(), R.id.masina));

        list.findViewById(R.id.new_marsrutas).performClick();
        VairuotojoMarsrutas day = follow(list, VairuotojoMarsrutas.class);
        // The first day of an empty trip is numbered 1.
        assertEquals("1", ((EditText) day.findViewById(R.id.eil_nr)).getText().toString());
        ((Spinner) day.findViewById(R.id.spinner_salis)).setSelection(2);
        type(day, R.id.is_, "Vilnius");
        type(day, R.id.i_, "Warszawa");
        type(day, R.id.isvykimo_data, "2024-05-01");
        type(day, R.id.isvykimo_laikas, "08:30");
        type(day, R.id.atvykimo_data, "2024-05-01");
        type(day, R.id.atvykimo_laikas, "18:00");
        type(day, R.id.km_, "120");
        type(day, R.id.spidometro_km, "95");
        type(day, R.id.tonos, "-3");
        day.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A negative tonnage is refused with a toast that joins the tonos label, with its colon
        // removed, to the negative-number message. Nothing is saved.
        assertEquals("'" + day.getString(R.string.tonos).replace(":", "") + "' " + day.getString(R.string.negali_buti_neigiamas_skaicius),
                ShadowToast.getTextOfLatestToast());
        // "12,5" with a decimal comma is accepted and sent as 12.5.
        type(day, R.id.tonos, "12,5");
        day.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day.getString(R.string.pakeitimai_issaugoti), ShadowToast.getTextOfLatestToast());
        // After a successful save the screen finishes.
        assertTrue(day.isFinishing());

        vairuotojo_marsrutas saved = vairuotojo_marsrutas.getAll(777).get(0);
        waitUntil(() -> server().messages().stream().anyMatch(m -> m.txt.contains("marsrutas")));
        FakeServer.Message sent = server().messages().stream().filter(m -> m.txt.contains("marsrutas")).findFirst().get();
        // The text field carries the same object as JSON inside a string, so its quotes appear
        // escaped.
        assertTrue(sent.txt, sent.txt.contains("{\\\"marsrutas\\\":{"));
        @SuppressWarnings("unchecked")
        Map<String, Object> m = (Map<String, Object>) ((Map<String, Object>) sent.structured).get("marsrutas");
        assertEquals(777, m.get("reiso_nr"));
        assertEquals(saved.getId().intValue(), ((Number) m.get("Id")).intValue());
        assertEquals(1, m.get("nr"));
        assertEquals(2, m.get("salies_id"));
        assertEquals("Vilnius", m.get("IS"));
        assertEquals("Warszawa", m.get("I"));
        // The date and time fields are joined with ":00" seconds, so 2024-05-01 and 08:30 become
        // "2024-05-01 08:30:00".
        assertEquals("2024-05-01 08:30:00", m.get("isvykimo_data"));
        assertEquals("2024-05-01 18:00:00", m.get("atvykimo_data"));
        assertEquals(12.5, m.get("tonos"));
        assertEquals(120, m.get("km"));
        assertEquals(95, m.get("spidometro_km"));

        // the list it returns to shows the day and compares 120 route km with 90 speedometer km
        VairuotojoMarsrutasList back = follow(day, VairuotojoMarsrutasList.class);
        LinearLayout rows = (LinearLayout) back.findViewById(R.id.marsrutai_list);
        // The list has two children, and the saved day is the one at index 1.
        assertEquals(2, rows.getChildCount());
        assertEquals("PL", text(rows.getChildAt(1), R.id.salis));
        assertEquals("Warszawa", text(rows.getChildAt(1), R.id.I));
        LinearLayout totals = (LinearLayout) back.findViewById(R.id.viso_result);
        // 120 is the day's route km.
        assertEquals("120", text(totals.getChildAt(0), R.id.km_result));
        // 90 is the speedometer distance of trip 777: 1090 − 1000.
        assertEquals("90", text(totals.getChildAt(1), R.id.km_result));
        // 30 is the route km minus the speedometer km: 120 − 90.
        assertEquals("30", text(totals.getChildAt(2), R.id.km_result));
    }

    @Test
    public void theManagerRouteShowsPlannedAgainstDrivenKmPerLeg() {
        startWithTrip();
        server().pushStructured("{\"vadybMarsr\":["
                + "{\"id\":21,\"st_id\":1,\"lat\":54.68,\"lng\":25.28,\"nr\":1,\"addr\":\"Gedimino pr. 1\",\"sl\":1,\"spid\":1000},"
                + "{\"id\":22,\"st_id\":2,\"lat\":54.9,\"lng\":23.9,\"nr\":2,\"addr\":\"Kaunas\",\"sl\":1,\"km\":400,\"spid\":1380},"
                + "{\"id\":23,\"st_id\":2,\"lat\":52.2,\"lng\":21.0,\"nr\":3,\"addr\":\"Warszawa\",\"sl\":2,\"km\":200,\"spid\":1600}],"
                + "\"route_id\":910,\"r_pav\":\"Vilnius-Warszawa\",\"viso_km\":600,\"reiso_nr\":777}");
        // Waits for the last point and for the first point's odometer value, so all three points
        // are stored before the list opens.
        waitUntil(() -> new mapDataArray().getFullRoute(23) != null && new mapDataArray().getFullRoute(21).odo_km > 0);

        // as the trip sheet's hidden "manager route" button does
        Intent intent = new Intent(app(), VadybininkoMarsrutasList.class);
        intent.putExtra("reiso_nr", 777);
        intent.putExtra("k_lapas_Id", keliones_lapas.getPartById(777).getId());
        VadybininkoMarsrutasList list = Robolectric.buildActivity(VadybininkoMarsrutasList.class, intent).setup().get();
        LinearLayout legs = (LinearLayout) list.findViewById(R.id.VadybininkoMarsrutasListas);
        // Three points give two legs, which sit at indexes 1 and 2 of the three children.
        assertEquals(3, legs.getChildCount());
        View first = legs.getChildAt(1), second = legs.getChildAt(2);
        // The from-address is shortened, so "Gedimino pr. 1" shows as "Gedimino p", prefixed by
        // the country code of sl 1, LT.
        assertEquals("LT Gedimino p", text(first, R.id.IS));
        assertEquals("LT Kaunas", text(first, R.id.I));
        assertEquals("400.0", text(first, R.id.km_planas));
        // The driven km are odometer differences: 1380 − 1000 = 380 for the first leg, and 1600 −
        // 1380 = 220 for the second.
        assertEquals("380.0", text(first, R.id.km_faktas));
        assertEquals("(5.1%)", text(first, R.id.Skirtumas));
        assertEquals("PL Warszawa", text(second, R.id.I));
        assertEquals("200.0", text(second, R.id.km_planas));
        assertEquals("220.0", text(second, R.id.km_faktas));
        // When more km were driven than planned, the difference is negative.
        assertEquals("(-9.6%)", text(second, R.id.Skirtumas));

        first.findViewById(R.id.redaguoti).performClick();
        VadybininkoMarsrutas leg = follow(list, VadybininkoMarsrutas.class);
        assertEquals("Gedimino pr. 1", text(leg.getWindow().getDecorView(), R.id.adresas_is));
        assertEquals("Kaunas", text(leg.getWindow().getDecorView(), R.id.adresas_i));
        assertEquals("400.0", text(leg.getWindow().getDecorView(), R.id.suplanuoti_km));
        // The editor shows the driven km without a decimal ("380"), unlike the list's "380.0".
        assertEquals("380", text(leg.getWindow().getDecorView(), R.id.nuvaziuota_km));
    }
}
