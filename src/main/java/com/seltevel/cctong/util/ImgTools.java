/*
 * Loads an image from a URL into an ImageView. It sets an optional placeholder first, then
 * downloads with OkHttp and decodes on the OkHttp thread. The bitmap is set on the main thread,
 * and the singleton keeps one client and one main-Looper handler for every load.
 */
package com.seltevel.cctong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络图片加载
 */
public class ImgTools {
    private static ImgTools instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImgTools getInstance() {
        if (instance == null) {
            instance = new ImgTools();
        }
        return instance;
    }

    public void getImgFromNetByUrl(String url, ImageView imageView) {
        getImgFromNetByUrl(url, imageView, 0);
    }

    // 先显示占位图 defaultRes (0 为不设), 下载完成后在主线程显示图片
    public void getImgFromNetByUrl(String url, final ImageView imageView, int defaultRes) {
        // 0 means no placeholder, so the view keeps whatever it was already showing.
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
        // A null or unparsable URL stops here, after any placeholder has been set, and no request
        // is made.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Decoding runs off the main thread; a body that is not an image decodes to null
                // and leaves the view unchanged.
                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                // Closing releases the connection once the stream has been read.
                response.close();
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
