/*
 * Sends the app's HTTP requests through one shared OkHttpClient and turns each JSON reply into
 * either a ResultData or an error message. post, get and upload only build the Request, and
 * enqueue runs it off the main thread and classifies the body. The outcome then goes to the main
 * Looper through a shared Handler, either from the success branch or from error. A caller
 * therefore gets exactly one of onResponse or onError, always followed by onResult, and all of
 * them run on the main thread.
 */
package com.seltevel.cctong.network;

import android.os.Handler;
import android.os.Looper;

import com.seltevel.cctong.request.Api;
import com.seltevel.cctong.request.result.ResultData;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求, 回调都在主线程
 */
public class HttpUtils {
    /**
     * Shared by every request, so OkHttp can pool connections and threads across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main Looper, so each callback runs on the UI thread no matter which OkHttp
     * thread finished the call.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Callback contract is onResponse or onError, then onResult; only onResponse has to be
     * overridden.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onResponse(T response);

        public void onError(Call call, String errorMsg) {
        }

        // 成功或失败之后都会调用
        public void onResult() {
        }
    }

    /**
     * For a path of user/login the URL becomes Api.DOMAIN followed by /rest/user/login; get skips
     * this and takes a full URL.
     */
    private static String url(String path) {
        return Api.DOMAIN + "/rest/" + path;
    }

    // params: 名称, 值 成对; 值为 null 的不传
    public static void post(String path, ResultCallback<ResultData> callback, Object... params) {
        FormBody.Builder builder = new FormBody.Builder();
        // params must alternate name and value, and an odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException. Values go through String.valueOf, so the int 3 is sent
        // as 3 and the double 2.5 as 2.5.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.add((String) params[i], String.valueOf(params[i + 1]));
            }
        }
        enqueue(new Request.Builder().url(url(path)).post(builder.build()).build(), callback);
    }

    public static void get(String url, ResultCallback<ResultData> callback, Object... params) {
        // HttpUrl.get throws IllegalArgumentException when url is not a valid http or https URL.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // Same pairing as post, but no value is skipped here, and HttpUrl percent-encodes names
        // and values into the query.
        for (int i = 0; i < params.length; i += 2) {
            builder.addQueryParameter((String) params[i], String.valueOf(params[i + 1]));
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callback);
    }

    public static void upload(String path, File file, ResultCallback<ResultData> callback) {
        // A single form part named file, carrying the file's own name and its raw bytes.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.get("application/octet-stream"), file))
                .build();
        enqueue(new Request.Builder().url(url(path)).post(body).build(), callback);
    }

    private static void enqueue(Request request, final ResultCallback<ResultData> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(call, "网络连接失败", callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final ResultData data;
                try {
                    // The read sits inside the try, so a missing body, unreadable body or non-JSON
                    // text all end in the parse-failure error; the HTTP status code is never
                    // checked.
                    JSONObject json = new JSONObject(response.body().string());
                    // There are three outcomes: an error_code reply, a result_code other than 0,
                    // or success. For example {"result_code":"1","message":"x"} calls onError with
                    // x, and a reply with no result_code also fails, because optString gives an
                    // empty string.
                    if (json.has("error_code")) {
                        // 聚合数据接口: error_code 0 为成功, 数据在 result 中
                        if (json.optInt("error_code") != 0) {
                            error(call, json.optString("reason"), callback);
                            return;
                        }
                        // Normalises the error_code shape into the result_code shape, with code 0,
                        // reason as the message and result as the data, so callers only ever see
                        // one format.
                        data = new ResultData("0", json.optString("reason"), json.opt("result"));
                    } else if (!"0".equals(json.optString("result_code"))) {
                        // 业务失败: 交给 onError, 由调用者提示 message
                        error(call, json.optString("message"), callback);
                        return;
                    } else {
                        data = new ResultData(json.optString("result_code"), json.optString("message"), json.opt("data"));
                    }
                } catch (Exception e) {
                    error(call, "数据解析失败", callback);
                    return;
                }
                // onResult runs in the same Runnable right after onResponse, so it can never run
                // before it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(data);
                        callback.onResult();
                    }
                });
            }
        });
    }

    /**
     * Sends every failure to the main thread, keeping the same onError-then-onResult order as the
     * success path.
     */
    private static void error(final Call call, final String msg, final ResultCallback<ResultData> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, msg);
                callback.onResult();
            }
        });
    }
}
