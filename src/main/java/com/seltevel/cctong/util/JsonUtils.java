/*
 * Wraps one shared Gson instance for turning objects into JSON and back. Parse failures are
 * printed and produce null instead of throwing. toBase64 encodes a string's bytes in the
 * platform's default charset.
 */
package com.seltevel.cctong.util;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Function : JSON序列化/反序列化类
 */

public class JsonUtils {
    private static final Gson gson = new Gson();


    public static String getParams(HashMap<String, Object> object) {
        return toJson(object);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Any parse exception is printed and swallowed, so callers must check for null.
     */
    public static <T> T fromJson(String json, Type type) {
        T result = null;
        try {
            result = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        T result = null;
        try {
            result = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String toBase64(String Str) {
        String s = "";
        try {
            // Base64.DEFAULT breaks long output into lines and ends it with a newline. A null
            // input throws inside the try and is logged, and the initial value is returned.
            s = android.util.Base64.encodeToString(Str.getBytes(), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            Log.e("error", "字符转Base64错误");
            e.printStackTrace();
        }
        return s;
    }
}
