/*
 * Small text helpers: colour and size spans over a character range, decimal formatting and
 * rounding, and a weekday lookup for a date string.
 */
package com.seltevel.cctong.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StringUtils {

    // start 到 end 的文字改为 colorRes 颜色
    public static SpannableString getSpannableString(Context context, String text, int start, int end, int colorRes) {
        SpannableString spannableString = new SpannableString(text);
        // start and end are char offsets with end exclusive, and colorRes is a colour resource id
        // resolved through the Context.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    // 同上, 并改为 textSize 像素大小
    public static SpannableString getSpannableString(Context context, String text, int start, int end, int colorRes, int textSize) {
        SpannableString spannableString = getSpannableString(context, text, start, end, colorRes);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    // 保留 length 位小数的文字, 如 (12.5, 2) -> "12.50"
    public static String getStringValueWithLengthSuffix(double value, int length) {
        // The length is spliced into the pattern, so length 1 gives %.1f; Locale.CHINA keeps the
        // dot as the decimal separator.
        return String.format(Locale.CHINA, "%." + length + "f", value);
    }

    // 四舍五入保留 length 位小数
    public static double getValueWithLengthSuffix(double value, int length) {
        double factor = Math.pow(10, length);
        // Scales, rounds to a long, then scales back: 3.14159 with length 2 gives 314.159, which
        // rounds to 314, giving 3.14.
        return Math.round(value * factor) / factor;
    }

    // "yyyy-M-d" 是星期几: 日、一 ... 六
    public static String getWeek(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the table
        // starting at Sunday. If parsing fails, the calendar keeps the current date and today's
        // weekday is returned.
        return String.valueOf("日一二三四五六".charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1));
    }
}
