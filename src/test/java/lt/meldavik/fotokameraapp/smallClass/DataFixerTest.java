package lt.meldavik.fotokameraapp.smallClass;

import org.json.JSONObject;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * dataFixer's rules in the forms its callers use; the screens and writeMessageToDB run them in the
 * job tests (TripSheetsTest, StructuredMessagesTest, ChatTest).
 */
public class DataFixerTest {

    @Test
    public void dateAndTimeEnteredOnTheScreensComeBackAfterTheUnixRoundTrip() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vilnius"));
        try {
            dataFixer fix = new dataFixer();
            for (String[] entered : new String[][]{{"2024-01-15", "08:05"}, {"2024-07-31", "23:59"}, {"2023-10-29", "00:00"}}) {
                // as VairuotojoKelionesLapasAct and VairuotojoIslaidosGrynais store them
                long unix = fix.timestampToUnix(entered[0] + " " + entered[1] + ":00");
                assertEquals(entered[0], fix.unixToOnlyDate(unix));
                assertEquals(entered[1], fix.unixToOnlyTime(unix));
            }
            // the server's route point dates: with or without seconds, or a date alone (midnight)
            assertEquals(dataFixer.timestampToUnix("2024-07-31 14:30:00"), dataFixer.timestampToUnix("2024-07-31 14:30"));
            assertEquals("2024-07-31 00:00", fix.unixToTime(dataFixer.timesToUnix("2024-07-31"), true));
            assertEquals(0, dataFixer.timestampToUnix("rytoj"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void structuredBlockGivesItsJsonAndTheVisibleTextAndPlainBodyGivesNeither() throws Exception {
        String json = "{\"vadybMarsr\":[],\"pavadinimas\":\"Kaunas \\\"A\\\"\"}";
        // the body as send.struct wraps an escaped payload
        String body = "Naujas maršrutas\n<structured_message[\n" + dataFixer.escapeStr(json) + "\n]>";
        String found = dataFixer.strukturizuotasTextas(body);
        // gauta_strukturizuota_zinute undoes the escaping the same way
        assertEquals(new JSONObject(json).toString(), new JSONObject(found.replace("\\\"", "\"")).toString());
        assertEquals("Naujas maršrutas", dataFixer.chHaveTpReplaceStructure(body, found));

        String second = "<structure[{\"a\":1}]> Klausimynas";
        assertNull(dataFixer.strukturizuotasTextas(second));
        assertEquals("{\"a\":1}", dataFixer.struk(second));
        assertEquals("Klausimynas", dataFixer.replStruc(second, "{\"a\":1}"));

        String plain = "Labas, kur esi? [vėluoju]";
        assertNull(dataFixer.strukturizuotasTextas(plain));
        assertNull(dataFixer.struk(plain));
        assertEquals(plain, dataFixer.backStr(plain));
    }
}
