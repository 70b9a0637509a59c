package com.bririrex.app.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting and parsing. The boolean of the format methods picks the zone: true the phone's
 * zone, false GMT (the camera's times are its wall-clock time counted as GMT).
 */
public class TimeUtils {
    private static final String TAG = "TimeUtils";
    public static final long DAY_MS = 24L * 60 * 60 * 1000;
    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_FULL = "yyyy-MM-dd HH:mm:ss";
    /** Forms tried, in order, by getTimeFromTimeStr. */
    private static final String[] PARSE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss",
            "yyyyMMddHHmmss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Sleeps, returning early (with the interrupt flag set again) when interrupted. */
    public static void sleep(long ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String format(long timeMs, String pattern, boolean localZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        sdf.setTimeZone(localZone ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(timeMs));
    }

    /** yyyy-MM-dd */
    public static String formatDate(long timeMs, boolean localZone) {
        return format(timeMs, PATTERN_DATE, localZone);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String formatFull(long timeMs, boolean localZone) {
        return format(timeMs, PATTERN_FULL, localZone);
    }

    /**
     * The start of the date's day plus dayOffset days (0 today, 1 tomorrow, -1 yesterday), in the
     * phone's zone.
     */
    public static Date weeHours(Date date, int dayOffset) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, dayOffset);
        return cal.getTime();
    }

    /** Same calendar day in the phone's zone; false when either is null. */
    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Parses a time text in the phone's zone: one of PARSE_PATTERNS, or digits (10 digits are
     * seconds, 13 milliseconds). Returns 0 when nothing fits.
     */
    public static long getTimeFromTimeStr(String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            return 0;
        }
        String str = timeStr.trim();
        if (StringUtils.isNumeric(str) && str.length() != 14) {
            try {
                long value = Long.parseLong(str);
                return str.length() <= 10 ? value * 1000L : value;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setLenient(false);
            try {
                Date date = sdf.parse(str);
                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException ignore) {
            }
        }
        VLog.v(TAG, "unknown time format: " + timeStr);
        return 0;
    }

    /** Whole days from today to the day of timeMs (negative when it has passed). */
    public static long getDaySpace(long timeMs) {
        long today = weeHours(new Date(), 0).getTime();
        long day = weeHours(new Date(timeMs), 0).getTime();
        return Math.round((day - today) / (double) DAY_MS);
    }

    /** HH:mm for today, MM-dd HH:mm for this year, else yyyy-MM-dd HH:mm. */
    public static String formatTimeDesc(long timeMs) {
        Date date = new Date(timeMs);
        if (isSameDay(date, new Date())) {
            return format(timeMs, "HH:mm", true);
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return format(timeMs, "MM-dd HH:mm", true);
        }
        return format(timeMs, "yyyy-MM-dd HH:mm", true);
    }
}
