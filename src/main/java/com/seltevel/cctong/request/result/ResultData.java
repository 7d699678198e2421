/*
 * Carries one normalised reply: a code string, a message, and the raw data object as org.json
 * produced it. The two data getters never return null; when data is missing or of the other type,
 * they return a fresh empty JSON value.
 */
package com.seltevel.cctong.request.result;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口返回数据: result_code, message, data
 */
public class ResultData {
    private String result_code;
    private String message;
    private Object data;

    public ResultData(String result_code, String message, Object data) {
        this.result_code = result_code;
        this.message = message;
        this.data = data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * When data is a JSONArray, this returns a new empty JSONObject, and changes made to it are
     * not stored back.
     */
    public JSONObject getJsonObject() {
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
    }

    public JSONArray getJsonArray() {
        return data instanceof JSONArray ? (JSONArray) data : new JSONArray();
    }
}
