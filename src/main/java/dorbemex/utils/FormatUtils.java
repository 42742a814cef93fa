/*
 * Turns level names into display labels and millisecond durations into clock strings. The
 * formatters live in one lazily created instance with four UTC SimpleDateFormat objects.
 */
package dorbemex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtils {
    private static FormatUtils instance;
    private final SimpleDateFormat minsWithMillis;
    private final SimpleDateFormat hoursWithMillis;
    private final SimpleDateFormat mins;
    private final SimpleDateFormat hours;

    public static String formatLevelName(String levelName) {
        // Splits on the digits 1 to 3, then capitalises the first part and appends the last
        // character; "forest2" gives "Forest-2". The name must start with a letter, or the first
        // part is empty and substring fails.
        String[] nameSplit = levelName.split("[1-3]");
        return nameSplit[0].substring(0, 1).toUpperCase() + nameSplit[0].substring(1) + "-" + levelName.charAt(levelName.length() - 1);
    }

    public static String formatTime(long timeInMillis, boolean useMillis) {
        if (useMillis) {
            // 3600000 ms is one hour; below that, 65432 ms formats as "1:05.432".
            if (timeInMillis < 3600000) {
                return instance().minsWithMillis.format(new Date(timeInMillis));
            } else {
                // Prefixes the whole hour count; 3723004 ms gives 1 plus ":02:03.004", which is
                // "1:02:03.004".
                return timeInMillis / 3600000 + instance().hoursWithMillis.format(new Date(timeInMillis));
            }
        } else {
            if (timeInMillis < 3600000) {
                // Without millis the fraction is dropped, so 65432 ms gives "1:05".
                return instance().mins.format(new Date(timeInMillis));
            } else {
                return timeInMillis / 3600000 + instance().hours.format(new Date(timeInMillis));
            }
        }
    }

    private FormatUtils() {
        this.minsWithMillis = new SimpleDateFormat("m:ss.SSS", Locale.ENGLISH);
        // The hour formats leave the hours out: formatTime puts the whole count of hours in front,
        // so 13 hours or more are shown in full.
        this.hoursWithMillis = new SimpleDateFormat(":mm:ss.SSS", Locale.ENGLISH);
        this.mins = new SimpleDateFormat("m:ss", Locale.ENGLISH);
        this.hours = new SimpleDateFormat(":mm:ss", Locale.ENGLISH);
        // Durations are formatted as dates, so they must not be shifted by the local time zone.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        this.minsWithMillis.setTimeZone(utc);
        this.hoursWithMillis.setTimeZone(utc);
        this.mins.setTimeZone(utc);
        this.hours.setTimeZone(utc);
    }

    /**
     * Created on the first formatTime call, and the same four formatters are reused by later
     * calls.
     */
    private static FormatUtils instance() {
        if (instance == null) {
            instance = new FormatUtils();
        }
        return instance;
    }

}
