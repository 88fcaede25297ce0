package lt.meldavik.fotokameraapp.smallClass;

public class dateTime {
    /** Today as "yyyy-MM-dd", local time. */
    public static String getFullDate() {
        return new dataFixer().unixToOnlyDate(System.currentTimeMillis() / 1000);
    }
}
