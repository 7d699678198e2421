/*
 * Collects feedback text and submits it to the server for the stored user. A text watcher keeps a
 * remaining-characters label in step with the input. The right_btn button sends the text, a
 * progress dialog shows while the request runs, and the screen closes on success.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import okhttp3.Call;

/**
 * Description：意见反馈
 */
public class AdviceFeedback extends BaseActivity {

    public AdviceFeedback() {
    }

    @ViewID(id = R.id.et_advice)
    private EditText et_advice;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.tv_residue)
    private TextView tv_residue;

    /**
     * Used only to compute the counter shown in tv_residue.
     */
    private final int MAX_CHARACTER = 200;
    private int residue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_feedback);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("意见反馈", R.mipmap.back_btn, "提交");
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        et_advice.addTextChangedListener(watcher);
        right_btn.setOnClickListener(this);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = et_advice.getText().toString();
            // Example: with 35 characters entered, residue is 200 - 35 = 165 and the label reads
            // 还可以输入165字.
            residue = MAX_CHARACTER - content.length();
            tv_residue.setText("还可以输入" + residue + "字");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_btn:
                addFeedBack();
                break;
        }
    }

    /**
     * 提交意见反馈
     */
    private void addFeedBack() {
        // TextUtils.isEmpty rejects only an empty string, so text made only of spaces is still
        // sent.
        if (TextUtils.isEmpty(et_advice.getText().toString())) {
            Utils.showToast(mContext, "请输入反馈内容");
        } else {
            String userId = GlobalData.getInstance().getUserId();
            startProgressDialog("加载中...");
            // The stored user id is converted with Utils.toInt, and "0" is sent as the second
            // argument; the progress dialog started above is stopped in onResult.
            RequestManager.addFeedBack(Utils.toInt(userId), "0", et_advice.getText().toString(), new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    // On success the server's message is shown and the screen closes; on error the
                    // screen stays open with the text kept, so it can be sent again.
                    Utils.showToast(mContext, resultData.getMessage());
                    finishWithAnim();
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }
            });
        }
    }
}
