/*
 * Drives the cash-receipt screens end to end against the fake server, so that every screen works
 * on the rows that server pushes. The server first pushes trip sheet 777 and the lookup lists, and
 * each screen after the menu is built from the intent the screen before it started. The test then
 * checks that receipts the form refuses are not sent, and which fields the saved receipt sends. It
 * also checks the list rows, a second receipt on the same sheet, and that deleting a receipt sends
 * nothing.
 */
package lt.meldavik.fotokameraapp;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import lt.meldavik.fotokameraapp.db.keliones_lapas;
import lt.meldavik.fotokameraapp.db.sync.islaidu_tipai;
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.db.sync.valiuta;
import lt.meldavik.fotokameraapp.db.vairuotojo_islaidos_grynais;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static lt.meldavik.fotokameraapp.JobUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CashExpensesTest {

    /**
     * Builds the receipts list from the next intent that from started, so each call uses up one
     * started intent of from.
     */
    static VairuotojoIslaidosGrynaisList receipts(android.app.Activity from) {
        return Robolectric.buildActivity(VairuotojoIslaidosGrynaisList.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Same as receipts, for the editor of one receipt.
     */
    static VairuotojoIslaidosGrynais editor(android.app.Activity from) {
        return Robolectric.buildActivity(VairuotojoIslaidosGrynais.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Presses save: the toast it shows (null for none) once nothing more is sent. */
    static String save(VairuotojoIslaidosGrynais receipt) {
        // Without the reset, a save that shows no toast would return the text of an earlier one.
        ShadowToast.reset();
        receipt.findViewById(R.id.save_button).performClick();
        // Gives the click, and whatever it posts or sends, 300 ms to run before the toast is read.
        idle(300);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void receiptIsCheckedSavedListedSentAndDeleted() {
        grantAll();
        storeUser();
        MenuActivity menu = startApp().get();
        // The trip sheet has to be stored before the menu can lead to it, hence the wait on its
        // id.
        server().pushStructured("{\"k_lapas\":[{\"id\":777,\"pavadinimas\":\"Reisas 777\",\"masina\":\"ABC123\",\"vairuotojas\":\"Jonas\"}]}");
        waitUntil(() -> keliones_lapas.getById(777) != null);
        // Two countries, two currencies and two expense types; the spinner positions picked below
        // rely on exactly these rows.
        server().pushStructured("{\"salis\":[[1,\"LT\",\"Lietuva\",\"Lithuania\",\"Литва\"],[2,\"PL\",\"Lenkija\",\"Poland\",\"Польша\"]],"
                + "\"valiuta\":[[1,\"EUR\"],[2,\"PLN\"]],\"islaidu_tipai\":[[1,\"Kuras\",\"Fuel\",\"Топливо\"],[2,\"Plovykla\",\"Car wash\",\"Мойка\"]]}");
        // All three lists must be in the database before the editor is built, or its spinners
        // would be short of entries.
        waitUntil(() -> islaidu_tipai.getAll().size() == 2 && salys.getAll().size() == 2 && valiuta.getAll().size() == 2);

        menu.findViewById(R.id.trips).performClick();
        VairuotojoKelionesLapasListas sheets = Robolectric.buildActivity(VairuotojoKelionesLapasListas.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((ViewGroup) sheets.findViewById(R.id.kelionesLapoListas)).getChildAt(0).findViewById(R.id.edit).performClick();
        VairuotojoKelionesLapasAct sheet = Robolectric.buildActivity(VairuotojoKelionesLapasAct.class, shadowOf(sheets).getNextStartedActivity()).setup().get();
        sheet.findViewById(R.id.islaidos_grynais).performClick();
        VairuotojoIslaidosGrynaisList list = receipts(sheet);
        list.findViewById(R.id.new_islaidos).performClick();
        VairuotojoIslaidosGrynais receipt = editor(list);

        // Judging by the saved 2024-05-02, the month passed here appears in the date unchanged.
        pickDate(receipt.findViewById(R.id.kvito_data), 2024, 5, 2);
        pickTime(receipt.findViewById(R.id.kvito_laikas), 14, 30);
        ((Spinner) receipt.findViewById(R.id.spinner_islaidu_pavadinimas)).setSelection(1);
        ((Spinner) receipt.findViewById(R.id.spinner_salis)).setSelection(2);
        // Counted before the two refused saves, so the check below shows neither of them sent
        // anything.
        int sent = server().messages().size();
        // The currency spinner is still at position 0, so the form refuses with the no-currency
        // toast. The asserted ids below show that position n picks id n: expense type 1 "Kuras"
        // and country 2 "PL".
        assertEquals(receipt.getString(R.string.neparinkta_valiuta), save(receipt));
        ((Spinner) receipt.findViewById(R.id.spinner_valiuta)).setSelection(2);
        // With the currency picked, the next missing field is the sum with VAT.
        assertEquals(receipt.getString(R.string.neivesta_valiuta_su_pvm), save(receipt));
        assertEquals(sent, server().messages().size());

        ((EditText) receipt.findViewById(R.id.kiekis_litr)).setText("250,5");
        ((EditText) receipt.findViewById(R.id.suma_su_pvm)).setText("300");
        ((EditText) receipt.findViewById(R.id.suma_be_pvm)).setText("250");
        // VAT is derived as 300 - 250 = 50. It is formatted with the same default locale, so the
        // decimal separator matches.
        assertEquals(String.format("%.2f", 50.0), text(receipt.getWindow().getDecorView(), R.id.pvm_suma));
        // The comma in "250,5" is read as a decimal point, as kiekis_viso = 250.5 below shows.
        save(receipt);
        // the saved form is closed: back cannot return to it to save the receipt twice
        assertTrue(receipt.isFinishing());
        waitUntil(() -> server().messages().size() == sent + 1);
        String txt = server().messages().get(sent).txt;
        // The raw text carries the receipt as escaped JSON under the key islaidosGrynais.
        assertTrue(txt, txt.contains("{\\\"islaidosGrynais\\\":"));
        Map<?, ?> json = (Map<?, ?>) ((Map<?, ?>) server().messages().get(sent).structured).get("islaidosGrynais");
        // The sent Id is the local row's id, so the server can match later updates to it.
        assertEquals(vairuotojo_islaidos_grynais.getAll(777).get(0).getId().intValue(), json.get("Id"));
        assertEquals(777, json.get("reiso_nr"));
        // The picked date and time are joined into one value with zero seconds.
        assertEquals("2024-05-02 14:30:00", json.get("kvito_data"));
        assertEquals(1, json.get("islaidu_id"));
        assertEquals(2, json.get("salies_id"));
        assertEquals(2, json.get("valiutos_id"));
        assertEquals(300.0, ((Number) json.get("suma_su_pvm_valiuta")).doubleValue(), 0);
        assertEquals(250.5, ((Number) json.get("kiekis_viso")).doubleValue(), 0);
        assertEquals(250.0, ((Number) json.get("suma_be_pvm_valiuta")).doubleValue(), 0);
        assertEquals(50.0, ((Number) json.get("pvm_suma_valiuta")).doubleValue(), 0);
        assertEquals(keliones_lapas.getById(777).getId().intValue(), json.get("k_lapas_Id"));

        // Saving opened the receipts list again; it is built from the intent the closed editor
        // started.
        list = receipts(receipt);
        ViewGroup rows = list.findViewById(R.id.islaidos_grynais_list);
        // One child is not a receipt row, so one receipt gives two children and it sits at index
        // 1.
        assertEquals(2, rows.getChildCount());
        android.view.View row = rows.getChildAt(1);
        assertEquals("2024-05-02", text(row, R.id.kvito_data));
        assertEquals("Kuras", text(row, R.id.islaidu_tipas));
        assertEquals("PL", text(row, R.id.salies_sutrumpinimas));
        // The list shows amounts with one decimal, which is why 250.5 and 300 are formatted with
        // "%.1f".
        assertEquals(String.format("%.1f", 250.5), text(row, R.id.kiekis_litrai));
        assertEquals(String.format("%.1f", 300.0), text(row, R.id.suma_su_pvm));
        assertEquals("PLN", text(row, R.id.valiuta));

        // A second receipt made from the list the save opened keeps the sheet, and the editor's back
        // button shows that sheet's list with both.
        list.findViewById(R.id.new_islaidos).performClick();
        receipt = editor(list);
        pickDate(receipt.findViewById(R.id.kvito_data), 2024, 5, 3);
        ((Spinner) receipt.findViewById(R.id.spinner_islaidu_pavadinimas)).setSelection(2);
        ((Spinner) receipt.findViewById(R.id.spinner_salis)).setSelection(1);
        ((Spinner) receipt.findViewById(R.id.spinner_valiuta)).setSelection(1);
        // Only the sum with VAT is filled in, which shows the other amounts may be left empty.
        type(receipt, R.id.suma_su_pvm, "40");
        save(receipt);
        waitUntil(() -> server().messages().size() == sent + 2);
        assertEquals(2, vairuotojo_islaidos_grynais.getAll(777).size());
        json = (Map<?, ?>) ((Map<?, ?>) server().messages().get(sent + 1).structured).get("islaidosGrynais");
        // The second receipt carries the same sheet id as the first, because the list it came from
        // still knew the sheet.
        assertEquals(keliones_lapas.getById(777).getId().intValue(), json.get("k_lapas_Id"));
        receipt.findViewById(R.id.go_back_button).performClick();
        list = receipts(receipt);
        // The title joins the sheet's name and the screen label with " • ".
        assertEquals("Reisas 777 • " + list.getString(R.string.islaidosGrynais), text(list.getWindow().getDecorView(), R.id.islaidosGrynaisTitle));
        rows = list.findViewById(R.id.islaidos_grynais_list);
        assertEquals(3, rows.getChildCount());
        // This row opens an editor showing 14:30, the only time picked, so index 1 is still the
        // first receipt.
        row = rows.getChildAt(1);

        row.findViewById(R.id.imageButton).performClick();
        receipt = editor(list);
        assertEquals("14:30", text(receipt.getWindow().getDecorView(), R.id.kvito_laikas));
        receipt.findViewById(R.id.DELETE).performClick();
        // Deleting takes a confirmation dialog; its positive button removes the row and closes the
        // editor.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(receipt.isFinishing());
        list = receipts(receipt);
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.islaidos_grynais_list)).getChildCount());
        idle(300);
        // 300 ms after the delete, the count is still the two saves, so deleting sends no message.
        assertEquals(sent + 2, server().messages().size());
    }
}
