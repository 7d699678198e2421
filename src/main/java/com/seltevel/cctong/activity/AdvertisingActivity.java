/*
 * Shows a start-page image fetched from the server, then moves to MainActivity after a fixed
 * pause. When the request completes, a 3-second delayed runnable sends message 101. handleMessage
 * reacts to 101 by starting MainActivity and finishing this screen.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.seltevel.cctong.MainActivity;
import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.ImgTools;
import com.seltevel.cctong.util.ViewID;

import okhttp3.Call;

/**
 * Description：AdvertisingActivity
 */
public class AdvertisingActivity extends BaseActivity implements Handler.Callback {
    @ViewID(id = R.id.iv_start)
    private ImageView iv_start;
    /**
     * Built with this activity as its Callback, so its messages reach handleMessage below.
     */
    Handler handler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising);
        initViews();
        init();
    }

    @Override
    protected void init() {
        super.init();
        getStartPageNetWork();
    }

    private void getStartPageNetWork() {
        // ImgTools loads the image from the imgUrl field into iv_start; the pause is scheduled
        // from onResult, separately from the image loading.
        RequestManager.getStartPage("0", new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                String imgUrl = resultData.getJsonObject().optString("imgUrl");
                Log.e("imgUrl", imgUrl);
                ImgTools.getInstance().getImgFromNetByUrl(imgUrl, iv_start);
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
            }

            @Override
            public void onResult() {
                super.onResult();
                // Left with Back before the answer came: nothing is scheduled.
                if (isFinishing()) {
                    return;
                }
                // Example: if the request completes at t=0, message 101 is sent at t=3000 ms and
                // handled right after.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(101);
                    }
                }, 3000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the delay ended: the pending switch to the main screen is dropped.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                startActivity(new Intent(this, MainActivity.class));
                startSlideRightInAnim();
                finishWithAnim();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; only 101 has any
        // effect here.
        return false;
    }
}
