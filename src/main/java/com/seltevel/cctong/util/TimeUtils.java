/*
 * Formats and parses millisecond timestamps as Chinese-locale text, and compares instants by
 * calendar day. All of it uses the device's default time zone. Each call to format builds its own
 * SimpleDateFormat, so the helpers share no formatter state. getTimeDDMMAfterToday passes both
 * instants through dayStart before it counts whole days.
 */
package com.seltevel.cctong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static String format(String pattern, long time) {
        // A new formatter on every call means no SimpleDateFormat instance is ever shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    // 毫秒 -> "yyyy-MM-dd HH:mm"
    public static String getCurrentTimeMillisecond(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    // 毫秒数文字 -> "yyyy-MM-dd HH:mm"
    public static String getSimpleTime(String time) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text, and nothing
        // here catches it.
        return getCurrentTimeMillisecond(Long.parseLong(time));
    }

    // "yyyy-MM-dd HH:mm" -> 毫秒, 无法解析时为 0
    public static long parseTimeMillisecond(String time) {
        try {
            // The text is read in the device's default time zone. Text that does not match the
            // pattern ends in the catch below and gives 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // 当前时间减去 time, time 在将来时为负
    public static long getTimeInterval(long time) {
        return System.currentTimeMillis() - time;
    }

    // 毫秒 -> "HH:mm"
    public static String getTimeHM(long time) throws ParseException {
        return format("HH:mm", time);
    }

    // 秒 -> "HH:mm:ss"
    public static String secToTime(int sec) {
        // Worked example: sec 3725 gives 3725/3600 = 1, (3725%3600)/60 = 125/60 = 2 and 3725%60 =
        // 5, so "01:02:05". Hours do not wrap at 24, so 90000 gives "25:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
    }

    // 两个毫秒时间相隔的秒数
    public static long getTimeSecInterval(long start, long end) {
        // Integer division truncates toward zero, so a 1999 ms gap gives 1 and a -1500 ms gap
        // gives -1.
        return (end - start) / 1000;
    }

    // time 相对 now 的日期: 今天、明天、后天, 其他为 "M月d日"
    public static String getTimeDDMMAfterToday(long time, long now) {
        // Comparing the two midnights instead of the raw instants makes 23:59 today and 00:01
        // tomorrow exactly one day apart. Example: now at 22:00 and time at 08:00 the next day
        // gives days 1, so "明天". Earlier days give negative counts and fall through to "M月d日".
        long days = (dayStart(time) - dayStart(now)) / (24 * 3600 * 1000L);
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "明天";
        } else if (days == 2) {
            return "后天";
        }
        return format("M月d日", time);
    }

    /**
     * Returns the local midnight that begins the day containing time, using the default-zone
     * Calendar.
     */
    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Hour of day, 0 to 23, in the default time zone.
     */
    public static int getTimeHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getTimeMinute(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.MINUTE);
    }
}
