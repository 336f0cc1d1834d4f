/*
 * Formats times and dates for display using the device's locale and its 12- or 24-hour setting.
 * The constructor must run before any static method, because it fills the static formatters and
 * symbol arrays those methods read; each later construction replaces them for every caller. Each
 * formatting method sets the requested time zone on the shared formatter before formatting.
 */
package torsavik.time.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import torsavik.ui.Text;

public class DateTime {
    private static DateFormat timeFormat;
    private static DateFormat longDateFormat;
    private static DateFormat clockFormat;
    private static String[] amPmStrings;
    private static String[] weekdays;

    public DateTime(Context context) {
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        longDateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        amPmStrings = symbols.getAmPmStrings();
        weekdays = symbols.getWeekdays();
        // Example: a quarter past seven in the evening formats as 19:15 in 24-hour mode and as
        // 07:15 otherwise.
        String clockSkeleton = "hh:mm";
        if (android.text.format.DateFormat.is24HourFormat(context))
            clockSkeleton = "HH:mm";
        clockFormat = new SimpleDateFormat(clockSkeleton, Locale.getDefault());
    }

    public static CharSequence formatLongDate(TimeZone timeZone, long time) {
        longDateFormat.setTimeZone(timeZone);
        return longDateFormat.format(new Date(time));
    }

    /**
     * Indexed like the java.util.Calendar day constants, so 1 is Sunday and 7 is Saturday, while
     * index 0 holds an empty string.
     */
    public static String weekdayName(int dayOfWeek) {
        return weekdays[dayOfWeek];
    }

    public static String formatClock(TimeZone timeZone, long time) {
        clockFormat.setTimeZone(timeZone);
        String text = clockFormat.format(new Date(time));
        // Whole hours lose their minutes, so "07:00" becomes "07 −" with the minus sign U+2212.
        if (text.endsWith(":00"))
            text = text.substring(0, text.length() - 3) + " \u2212";
        return text;
    }

    /**
     * Returns a Text with the am/pm marker set apart by setSmallFromStart when the formatted time
     * contains one, and the plain string otherwise.
     */
    public static CharSequence formatTime(TimeZone timeZone, long time) {
        timeFormat.setTimeZone(timeZone);
        String timeString = timeFormat.format(new Date(time));
        if (amPmStrings != null) {
            for (String amPm : amPmStrings) {
                int amPmStart = timeString.indexOf(amPm);
                if (amPmStart == -1)
                    continue;

                int amPmEnd = amPmStart + amPm.length();
                int length = timeString.length();
                // The marker span widens over adjacent whitespace. For "9:30 PM" and "PM", the
                // start moves from 5 to 4 and the end stays at 7, giving the prefix "9:30" and the
                // marker part " PM".
                while (amPmStart > 0 && Character.isWhitespace(timeString.charAt(amPmStart - 1)))
                    amPmStart--;
                while (amPmEnd < length && Character.isWhitespace(timeString.charAt(amPmEnd)))
                    amPmEnd++;
                Text text = new Text();
                if (amPmStart > 0)
                    text.appendText(timeString.substring(0, amPmStart));
                text.appendText(timeString.substring(amPmStart, amPmEnd));
                text.setSmallFromStart();
                if (amPmEnd < length)
                    text.appendText(timeString.substring(amPmEnd));
                // Only the first marker found in amPmStrings order is handled.
                return text;
            }
        }
        return timeString;
    }
}
