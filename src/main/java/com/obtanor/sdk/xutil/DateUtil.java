package com.obtanor.sdk.xutil;

import android.text.TextUtils;
import android.text.format.Time;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers built on SimpleDateFormat, using the device's default time zone unless a method
 * says otherwise. Most methods catch parse errors and return a fallback: an empty string, 0, the
 * current time or the input unchanged. Callers therefore cannot tell a failure from a real value.
 * isWithinTimeRange checks whether the current time falls inside a daily hour-and-minute window,
 * including windows that wrap past midnight.
 */
public class DateUtil {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    public static String nowFormatted(String pattern) {
        String value = "";
        try {
            // An invalid pattern is caught, and an empty string is returned.
            final SimpleDateFormat format = new SimpleDateFormat(pattern);
            long millis = System.currentTimeMillis();
            Date date = new Date(millis);
            value = format.format(date);
        } catch (Exception e) {
        }
        return value;
    }

    public static String currentTimeInZone(final String zone) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A null or empty zone falls back to GMT+08. TimeZone.getTimeZone returns GMT for an id it
        // does not recognise.
        df.setTimeZone(TimeZone.getTimeZone(TextUtils.isEmpty(zone) ? "GMT+08" : zone));
        return df.format(new Date());
    }

    public static long parseToUnixSeconds(String date, String dateFormat) {
        if (TextUtils.isEmpty(dateFormat)) {
            dateFormat = "yyyyMMddHHmmssSSS";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // If parsing fails, the current time is used, so the result is "now" in seconds.
        long time = System.currentTimeMillis();
        try {
            time = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Integer division drops the milliseconds: 1500 ms gives 1.
        return time / 1000;
    }

    public static long parseMillisLocale(String datetime, String format) {
        try {
            // Locale.CHINA only affects text fields such as month or day names. Any Throwable,
            // including one from null input, gives 0.
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
            Date date = sdf.parse(datetime);
            return date.getTime();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static String offsetNow(String pattern, int calendarType, int interval) {
        String t = "";
        try {
            final SimpleDateFormat format = new SimpleDateFormat(pattern);
            Date d = new Date(System.currentTimeMillis());
            // Only a positive interval is applied. Zero or a negative value formats the current
            // time unchanged. For example, Calendar.DATE with 3 gives three days ahead.
            if (interval > 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                cal.add(calendarType, interval);
                d = cal.getTime();
            }
            t = format.format(d);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return t;
    }

    /**
     * The result is end minus start, positive when end is later. A parse failure gives 0, the same
     * as equal times.
     */
    public static long diffMillis(String end, String start) {
        long timeDifference = 0;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date endDate = df.parse(end);
            Date startDate = df.parse(start);
            timeDifference = endDate.getTime() - startDate.getTime();
        } catch (Exception e) {
        }
        return timeDifference;
    }

    public static String reformat(String full, String pattern) {
        String target = full;
        if (TextUtils.isEmpty(full)) return target;
        try {
            if (TextUtils.isEmpty(pattern)) {
                // The pattern is the full pattern cut to the input's length, so a 10-character
                // input gives "yyyy-MM-dd". An input longer than 19 characters makes substring
                // throw, and the input is returned.
                pattern = "yyyy-MM-dd HH:mm:ss".substring(0, full.length());
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parsing always uses the full pattern, so a shorter input runs out of text, throws,
            // and is returned unchanged.
            Date date = format.parse(full);
            format = new SimpleDateFormat(pattern);
            target = format.format(date);
        } catch (Exception e1) {
            e1.toString();
        }
        return target;
    }

    public static String addDays(String datetime, String datePattern, int num) {
        String date = datetime;
        if (TextUtils.isEmpty(datePattern)) {
            datePattern = "yyyy-MM-dd HH:mm:ss";
        }
        // The same formatter parses and formats, so the result keeps the input's pattern. If
        // parsing fails, the input is returned.
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        try {
            Date d = sdf.parse(date);
            String formatStr;
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Calendar.add carries into the next month: adding 1 to the last day of a 30-day month
            // gives the 1st of the next month.
            cal.add(Calendar.DATE, num);
            formatStr = sdf.format(cal.getTime());
            date = formatStr;
        } catch (Exception e1) {
        }
        return date;
    }

    public static String formatTimestamp(long dateMillis) {
        String t = null;
        if (dateMillis == 0) {
            return t;
        }
        // An argument of 0 returns null.
        Timestamp s = new Timestamp(dateMillis);
        t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(s);
        return t;
    }

    public static String formatMillis(long dateMillis, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        Date date = new Date(dateMillis);
        return sdf.format(date);
    }

    public static boolean isWithinTimeRange(int hStart, int mStart, int hEnd, int mEnd) {
        boolean flag = false;
        long time = System.currentTimeMillis();
        // start and end copy today's date and seconds from the current time. Only their hour and
        // minute are replaced.
        Time current = new Time();
        current.set(time);
        Time start = new Time();
        start.set(time);
        start.hour = hStart;
        start.minute = mStart;
        Time end = new Time();
        end.set(time);
        end.hour = hEnd;
        end.minute = mEnd;
        // For a same-day window, the bounds are inclusive: 09:00–17:00 at 12:30 gives true. Equal
        // start and end times go to the else branch, which is true all day.
        if (start.before(end)) {

            if (current.before(start) || current.after(end)) {
                flag = false;
            } else {
                flag = true;
            }
        } else {
            // range crosses midnight: shift the start back one day
            start.set(start.toMillis(true) - ONE_DAY_MILLIS);
            if (current.before(start) || current.after(end)) {
                flag = false;
            } else {
                flag = true;
            }

            // end is moved to today's start. Any time at or after it is inside the window. For
            // 22:00–06:00 at 23:00, the first check fails because 23:00 is after today's 06:00,
            // but this check succeeds. At 03:00 the first check passes, and at 12:00 both fail.
            end.set(start.toMillis(true) + ONE_DAY_MILLIS);
            if (!current.before(end)) {
                flag = true;
            }
        }
        return flag;
    }
}
