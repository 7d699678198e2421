/*
 * Small Android helpers: a short toast, format checks for mobile and ID card numbers, and lenient
 * integer parsing. It also converts dp to pixels and keeps one random identifier per install in
 * the default SharedPreferences.
 */
package com.seltevel.cctong.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.UUID;

public class Utils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isMobileNum(String mobile) {
        // matches() must cover the whole string: 11 digits, a leading 1, then 3 to 9. So
        // "13800138000" passes and the same number with a trailing space fails.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    // 身份证号: 15 位或 18 位
    public static boolean isIDCard(String idCard) {
        // Accepts 15 digits, or 17 digits followed by a digit or X/x. Only the format is checked,
        // with no checksum.
        return idCard != null && idCard.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    // 不是整数时为 0
    public static int toInt(Object value) {
        try {
            // String.valueOf(null) gives "null", which fails to parse and returns 0. " 42 " parses
            // to 42 after trim.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // dp 转为像素
    public static float dpToPixel(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32.0 px. The result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // 设备标识, 首次生成后保存
    public static String getUUID(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so every later call reads back this same value instead
            // of generating a new one.
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
