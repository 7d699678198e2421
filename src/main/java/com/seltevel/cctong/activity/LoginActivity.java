/*
 * Logs a user in by phone number and SMS code, then stores the returned profile and registers a
 * JPush alias. Getting a code disables its button and runs a 60-second countdown on handler.
 * Submitting validates the inputs and the agreement checkbox, then chains checkSmsCode,
 * loginNetWork and onLoginSuccess, each step starting only from the previous step's success
 * callback. The submit button stays disabled for the chain and is re-enabled on a code-check error
 * or when the login request finishes. After the profile is stored, the alias is set through
 * mHandler and mAliasCallback, which retry on one failure code.
 */
package com.seltevel.cctong.activity;

import com.seltevel.cctong.request.Api;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.custom.ClearEditTextNormal;
import com.seltevel.cctong.custom.TextLinkMovementMethod;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    @ViewID(id = R.id.mobile_phone)
    private ClearEditTextNormal mobile_phone;//手机号码
    @ViewID(id = R.id.code_value)
    private ClearEditTextNormal code_value;//验证码
    @ViewID(id = R.id.getcode)
    private TextView getcode;//获取验证码
    @ViewID(id = R.id.submit_btn)
    private Button submit_btn;//提交按钮
    @ViewID(id = R.id.checkbox)
    TextView checkText;//协议选择框

    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Seconds left in the code countdown; runnable counts it down from 60 and sets it back to 60
     * when it reaches 0.
     */
    private int recLen = 60;
    //用来设置别名的
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }
    };
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            Log.d("tag", "-------注册---->" + alias);
            switch (code) {
                case 0:  //设置成功
                    Log.d("tag", "-------注册别名成功---->");
                    GlobalData.getInstance().saveIsSettingAlias(true);
                    break;
                case 6002:
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
            }
        }
    };

    Handler handler = new Handler();
    /**
     * Each run lowers recLen by one, shows it padded to two digits and reschedules itself a second
     * later. The first run shows 59秒, and 9 shows as 09秒; at 0 the text and button are restored
     * and recLen goes back to 60.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            String timeText = new String(recLen + "");
            if (timeText.length() == 1) timeText = "0" + timeText;
            if (recLen == 0) {
                getcode.setText("获取验证码");
                getcode.setEnabled(true);
                handler.removeCallbacks(runnable);
                recLen = 60;
            } else {
                getcode.setText(timeText + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("登录", R.mipmap.icon_close, null);
        updateCheckBox();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        getcode.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
    }

    private void updateCheckBox() {
        // The agreement starts as accepted; the selected state is what onClick checks before
        // logging in.
        checkText.setSelected(true);
        final CharSequence s = checkText.getText();
        SpannableString spannableString = new SpannableString(s);
        // Makes everything from character 7 to the end a link to the agreement; the layout's text
        // must be at least 7 characters long or setSpan throws.
        spannableString.setSpan(new TextClickableSpan(), 7, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkText.setText(spannableString);
        TextLinkMovementMethod textLinkMovementMethod = new TextLinkMovementMethod();
        // A reported click flips the selected state, so the text acts as the checkbox.
        textLinkMovementMethod.setOnTextClickListener(new TextLinkMovementMethod.TextClickedListener() {
            @Override
            public void onTextClicked() {
                boolean isSelected = checkText.isSelected();
                checkText.setSelected(!isSelected);
            }
        });
        checkText.setMovementMethod(textLinkMovementMethod);
    }

    private class TextClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Opens the agreement page, passing its address under the url extra.
            startActivity(new Intent(mContext, ServiceAgreementActivity.class).putExtra("url", Api.SERVICE_AGREEMENT));
            startSlideRightInAnim();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(mContext, R.color.orange));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_btn://提交
                String codeVal = code_value.getText() + "";
                String mobileVal = mobile_phone.getText() + "";
                // Checks run in order: code present after trimming, phone present, phone format,
                // agreement accepted. The first failure shows its toast and stops there.
                if (codeVal == null || "".equals(codeVal.trim())) {
                    Utils.showToast(this, getResources().getString(R.string.tip_code_null));
                } else if (mobileVal == null || "".equals(mobileVal)) {
                    Utils.showToast(this, getResources().getString(R.string.tip_mobile));
                } else if (!Utils.isMobileNum(mobileVal)) {
                    Utils.showToast(this, getResources().getString(R.string.tip_mobile));
                } else if (!checkText.isSelected()) {
                    Utils.showToast(this, "请先阅读注册协议");
                } else {
                    // Disabled here so repeated taps cannot start a second login chain.
                    submit_btn.setEnabled(false);
                    checkSmsCode(mobileVal, codeVal);
                }
                break;
            case R.id.getcode:
                // Only the phone number is validated before a code is requested.
                mobileVal = mobile_phone.getText() + "";
                if (mobileVal == null || "".equals(mobileVal)) {
                    Utils.showToast(this, getResources().getString(R.string.tip_mobile));
                } else if (!Utils.isMobileNum(mobileVal)) {
                    Utils.showToast(this, getResources().getString(R.string.tip_mobile));
                } else {
                    getSMSIdentityCodeNetwork(mobileVal);
                }
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSMSIdentityCodeNetwork(String mobileVal) {
        // The countdown starts at once, before the server replies, and runnable re-enables the
        // button when it reaches 0.
        getcode.setEnabled(false);
        handler.post(runnable);
        RequestManager.getCodeSms(mobileVal, "0", "0", new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // Copies the testcode field of the reply into the code field.
                String testcode = resultData.getJsonObject().optString("testcode");
                code_value.setText(testcode);
            }
        });
    }

    /**
     * 短信验证
     *
     * @param mobileVal
     * @param codeVal
     */
    private void checkSmsCode(final String mobileVal, String codeVal) {
        submit_btn.setEnabled(false);
        startProgressDialog("登录中...");
        RequestManager.checkSmsCode(mobileVal, codeVal, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                String result_code = resultData.getResult_code();
                // Only result code "0" continues to the login request. On an error, this callback
                // re-enables the button and closes the dialog itself, because loginNetWork is not
                // reached.
                if ("0".equals(result_code)) {
                    loginNetWork(mobileVal);
                }
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
                submit_btn.setEnabled(true);
                stopProgressDialog();
            }
        });
    }

    /**
     * 登陆网络
     *
     * @param mobileVal
     */
    private void loginNetWork(final String mobileVal) {
        RequestManager.login(mobileVal, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                Utils.showToast(mContext, resultData.getMessage());
                onLoginSuccess(resultData);
            }

            @Override
            public void onResult() {
                // Closes the dialog opened by checkSmsCode and re-enables submit, ending the
                // chain.
                super.onResult();
                stopProgressDialog();
                submit_btn.setEnabled(true);
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    
    /**
     * 登陆成功
     *
     * @param resultData
     */
    private void onLoginSuccess(ResultData resultData) {
        Utils.showToast(LoginActivity.this, resultData.getMessage());
        JSONObject object = resultData.getJsonObject();
        // Missing keys fall back to JSONObject defaults: an empty string from optString, NaN from
        // optDouble and 0 from optInt.
        Map<String, Object> map = new HashMap<>();
        map.put("balance", object.optDouble("balance"));
        map.put("sex", object.optString("sex"));
        String userId = object.optString("userId");
        map.put("userId", userId);
        String phone = object.optString("phone");
        map.put("phone", phone);
        map.put("autograph", object.optString("autograph"));
        map.put("onlinestate", object.optString("onlinestate"));
        map.put("nickname", object.optString("nickname"));
        map.put("headUrl", object.optString("headUrl"));
        map.put("role", object.optString("role"));
        map.put("isauth", object.optString("isauth"));
        map.put("income", object.optString("income"));
        map.put("username", object.optString("username"));
        map.put("isTriver", object.optInt("isTriver"));
        map.put("platPhone", object.optString("platPhone"));
        // userId and phone are also saved separately, besides being in the map.
        GlobalData.getInstance().saveUserId(userId);
        GlobalData.getInstance().saveLoginMessage(map);
        GlobalData.getInstance().savePhone(phone);
        // 极光设置别名
        if (!TextUtils.isEmpty(userId)) {
            // The alias is requested only when no earlier attempt has succeeded, as tracked by the
            // flag that mAliasCallback saves.
            if (!GlobalData.getInstance().getIsSettingAlias())
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId));
        }
        // Returns result code 104 to the calling screen before closing.
        setResult(104);
        finishWithAnim();
    }
}
