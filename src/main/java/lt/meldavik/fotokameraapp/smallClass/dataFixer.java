package lt.meldavik.fotokameraapp.smallClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date ("data") and text helpers. Times are unix seconds shown and parsed in the local time zone.
 * The blocks found inside message bodies have these fixed forms (the server uses the same):
 * structured "<structured_message[" + JSON + "]>", second structured form "<structure[" + JSON +
 * "]>", coordinates "<tp[" + coords + "]>" where coords is {"k":[[type,lat,lng],...]} or
 * "lat,lng[;lat,lng]".
 */
public class dataFixer {

    static final String STRUCTURED = "<structured_message[";
    static final String STRUCTURE = "<structure[";
    static final String COORDINATES = "<tp[";
    static final String END = "]>";

    /** "yyyy-MM-dd", the form alert.getDateDialog writes and splits on '-'. */
    public String unixToOnlyDate(long unix) {
        return format("yyyy-MM-dd", unix);
    }

    /** "HH:mm", the form alert.getTimeDialog writes. */
    public String unixToOnlyTime(long unix) {
        return format("HH:mm", unix);
    }

    /** Message time, "yyyy-MM-dd HH:mm". */
    public String unixToTime(long unix) {
        return format("yyyy-MM-dd HH:mm", unix);
    }

    /** With withDate "yyyy-MM-dd HH:mm", otherwise only "HH:mm". */
    public String unixToTime(long unix, boolean withDate) {
        return format(withDate ? "yyyy-MM-dd HH:mm" : "HH:mm", unix);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" (local time) to unix seconds; 0 when the text is
     * neither.
     */
    public static long timestampToUnix(String timestamp) {
        return parse(timestamp, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
    }

    /** A date alone, "yyyy-MM-dd", to its local midnight in unix seconds; 0 when it is no date. */
    public static long timesToUnix(String date) {
        return parse(date, "yyyy-MM-dd");
    }

    /** Escapes the quotes of a JSON payload put into a structured message: " becomes \". */
    public static String escapeStr(String str) {
        return str.replace("\"", "\\\"");
    }

    /** Reverse of escapeStr for display: \" becomes ". Text without \" comes back unchanged. */
    public static String backStr(String str) {
        return str == null ? null : str.replace("\\\"", "\"");
    }

    /** True when the text is worth sending: not null and not blank. */
    public static boolean valiStr(String str) {
        return str != null && str.trim().length() > 0;
    }

    /** Phone number clean-up: spaces, dashes, parentheses and dots are removed. */
    public static String telNumb(String number) {
        return number.replaceAll("[\\s\\-().]", "");
    }

    /** Decimal degrees to degrees, minutes and seconds, e.g. 54.687 gives 54°41'13.2". */
    public static String getTimeCoordinates(double degrees) {
        long tenths = Math.round(Math.abs(degrees) * 36000);
        return (degrees < 0 ? "-" : "") + tenths / 36000 + "°" + tenths % 36000 / 600 + "'"
                + String.format(Locale.US, "%.1f", tenths % 600 / 10.0) + "\"";
    }

    /** The JSON of a "<structured_message[ ... ]>" block, trimmed, or null when there is none. */
    public static String strukturizuotasTextas(String msg) {
        return inside(msg, STRUCTURED);
    }

    /** The body without its "<structured_message[ ... ]>" block, trimmed. */
    public static String chHaveTpReplaceStructure(String msg, String json) {
        return without(msg, STRUCTURED);
    }

    /** The JSON of a "<structure[ ... ]>" block, trimmed, or null when there is none. */
    public static String struk(String msg) {
        return inside(msg, STRUCTURE);
    }

    /** The body without its "<structure[ ... ]>" block, trimmed. */
    public static String replStruc(String msg, String json) {
        return without(msg, STRUCTURE);
    }

    /** The coordinates of a "<tp[ ... ]>" block, trimmed, or null when there is none. */
    public static String chHaveTp(String msg) {
        return inside(msg, COORDINATES);
    }

    /** The text to show: the body without its "<tp[ ... ]>" block, trimmed. */
    public static String chHaveTpReplace(String msg, String coords) {
        return without(msg, COORDINATES);
    }

    private String format(String pattern, long unix) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(unix * 1000));
    }

    private static long parse(String text, String... patterns) {
        if (text == null) return 0;
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text.trim()).getTime() / 1000;
            } catch (ParseException e) {
            }
        }
        return 0;
    }

    /** Start and end (past "]>") of the first block opened by start, or null. */
    private static int[] block(String msg, String start) {
        int from = msg == null ? -1 : msg.indexOf(start);
        int to = from < 0 ? -1 : msg.indexOf(END, from + start.length());
        return to < 0 ? null : new int[]{from, to + END.length()};
    }

    private static String inside(String msg, String start) {
        int[] b = block(msg, start);
        return b == null ? null : msg.substring(b[0] + start.length(), b[1] - END.length()).trim();
    }

    private static String without(String msg, String start) {
        int[] b = block(msg, start);
        return b == null ? msg : (msg.substring(0, b[0]) + msg.substring(b[1])).trim();
    }
}
