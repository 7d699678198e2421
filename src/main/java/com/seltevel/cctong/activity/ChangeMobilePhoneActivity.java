/*
 * Moves the logged-in user's account to a new phone number, proved with an SMS code. The current
 * number is prefilled from GlobalData. Tapping getcode checks the new number, starts a 60-second
 * countdown on a Handler and requests a code for that number. Submit checks both numbers and the
 * code, then chains three requests: checkSmsCode, modifyUserPhone and getPersonInfo. The second
 * and third requests run only when the reply before them has result_code "0". savePersonInfo then
 * stores the reloaded profile, phone and user id in GlobalData and closes the screen.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.custom.ClearEditText;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class ChangeMobilePhoneActivity extends BaseActivity {
    @ViewID(id = R.id.code)
    private ClearEditText ct_code;
    @ViewID(id = R.id.getcode)
    private TextView getcode;
    @ViewID(id = R.id.et_mobile_pre)
    private EditText et_mobile_pre;
    @ViewID(id = R.id.et_mobile_new)
    private EditText et_mobile_new;
    @ViewID(id = R.id.submit_btn)
    private Button submit_btn;

    /**
     * Seconds left in the SMS countdown. The runnable decrements it before showing it and resets
     * it to 60 when it reaches zero.
     */
    private int recLen = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_phone);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("手机号", R.mipmap.back_btn, null);
        // Only a non-empty stored phone is shown; otherwise the field keeps its layout text.
        String phone=GlobalData.getInstance().getPhone();
        if(phone!=null&&!"".equals(phone)){
            et_mobile_pre.setText(phone);
        }
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        getcode.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Concatenating with "" turns each Editable into a String. The numbers are not trimmed, so
        // any spaces reach isMobileNum as typed.
        String mobileVal = "" + et_mobile_pre.getText();
        String mobileNewVal = "" + et_mobile_new.getText();
        switch (v.getId()) {
            case R.id.getcode://获取验证码
                // The code goes to the new number, and checkSmsCode later checks it against that
                // same number.
                if ("".equals(mobileNewVal)) {
                    Utils.showToast(this, getResources().getString(R.string.tip_mobile));
                    return;
                }
                if (!Utils.isMobileNum(mobileNewVal)) {
                    Utils.showToast(this, getResources().getString(R.string.tip_mobile));
                    return;
                }
                getSMSIdentityCodeNetwork(mobileNewVal);
                break;
            case R.id.submit_btn://提交信息
                String codeVal = "" + ct_code.getText();
                // Both numbers must pass isMobileNum, and the code must be non-blank after
                // trimming. Each failure shows a toast and returns before the button is disabled.
                // Only the code check trims.
                if ("".equals(mobileVal)) {
                    Utils.showToast(this, getResources().getString(R.string.tip_mobile));
                    return;
                }
                if (!Utils.isMobileNum(mobileVal)) {
                    Utils.showToast(this, getResources().getString(R.string.tip_mobile));
                    return;
                }
                if ("".equals(mobileNewVal)) {
                    Utils.showToast(this, getResources().getString(R.string.tip_mobile));
                    return;
                }
                if (!Utils.isMobileNum(mobileNewVal)) {
                    Utils.showToast(this, getResources().getString(R.string.tip_mobile));
                    return;
                }
                if ("".equals(codeVal.trim())) {
                    Utils.showToast(this, getResources().getString(R.string.tip_code_null));
                    return;
                }
                // The button is disabled before the request chain starts, so repeated taps cannot
                // start it again. It is re-enabled by checkSmsCode's onError or by
                // modifyUserPhone's onResult.
                submit_btn.setEnabled(false);
                checkSmsCode(mobileVal, mobileNewVal, codeVal);
                break;
        }
    }

    /**
     * 效验验证码
     *
     * @param mobileVal
     * @param mobileNewVal
     * @param codeVal
     */
    private void checkSmsCode(final String mobileVal, final String mobileNewVal, String codeVal) {
        submit_btn.setEnabled(false);
        startProgressDialog("修改中...");
        // Only the new number and the code are sent here. The old number is captured by the
        // callback and passed on to modifyUserPhone.
        RequestManager.checkSmsCode(mobileNewVal, codeVal, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                String result_code = resultData.getResult_code();
                if ("0".equals(result_code)) {
                    modifyUserPhone(mobileVal, mobileNewVal);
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
     * 修改用户手机号
     *
     * @param mobileVal
     * @param mobileNewVal
     */
    private void modifyUserPhone(String mobileVal, String mobileNewVal) {
        // Integer.parseInt throws NumberFormatException if the stored user id is null or not
        // numeric. onResult below re-enables the button and closes the progress dialog that
        // checkSmsCode opened.
        RequestManager.modifyUserPhone(Integer.parseInt(GlobalData.getInstance().getUserId()), mobileVal, mobileNewVal, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                String result_code = resultData.getResult_code();
                if ("0".equals(result_code)) {
                    getPersonInfo();
                }
            }

            @Override
            public void onResult() {
                super.onResult();
                submit_btn.setEnabled(true);
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(ChangeMobilePhoneActivity.this, e);
            }
        });
    }

    // 验证码倒计时
    Handler handler = new Handler();
    /**
     * Runs on the Handler and shows the count after each decrement. The first post runs at once,
     * so 60 becomes "59秒" straight away. Counts below ten get a leading zero, so 9 shows as "09秒".
     * At 0 the label text is restored, getcode is enabled again and recLen returns to 60 for the
     * next request.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            String secondText = new String(recLen + "");
            if (secondText.length() == 1) {
                secondText = "0" + secondText;
            }
            if (recLen == 0) {
                getcode.setText("获取验证码");
                getcode.setEnabled(true);
                // No new postDelayed is made in this branch, so the countdown stops here.
                // removeCallbacks also drops any pending post.
                handler.removeCallbacks(runnable);
                recLen = 60;
            } else {
                getcode.setText(secondText + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 获取手机验证码
     */
    private void getSMSIdentityCodeNetwork(String phoneNum) {
        getcode.setEnabled(false);
        // The countdown starts before the request and does not depend on its outcome. getcode
        // stays disabled for the full 60 seconds whether or not a code arrives.
        handler.post(runnable); // 启动倒计时
        RequestManager.getCodeSms(phoneNum, "0", "2", new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // The reply's testcode value is copied straight into the code field. If the reply
                // has no testcode, optString gives an empty string and the field is cleared.
                String testcode = resultData.getJsonObject().optString("testcode");
                ct_code.setText(testcode);
            }

        });
    }

    /**
     * 获取个人信息
     */
    private void getPersonInfo() {
        // Unlike the two requests before it, this one does not check result_code. It adds nothing
        // to onResult, so the progress dialog is closed by modifyUserPhone's onResult.
        RequestManager.getUserInfo(GlobalData.getInstance().getUserId(), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject object = resultData.getJsonObject();
                double balance = object.optDouble("balance");
                String headUrl = object.optString("headUrl");
                String phone = object.optString("phone");
                String onlinestate = object.optString("onlinestate");
                String nickname = object.optString("nickname");
                String sex = object.optString("sex");
                String autograph = object.optString("autograph");
                String role = object.optString("role");
                String isauth = object.optString("isauth");
                String income = object.optString("income");
                String userId = object.optString("userId");
                String username = object.optString("username");
                int isTriver = object.optInt("isTriver");
                String platPhone = object.optString("platPhone");
                savePersonInfo(balance, headUrl, phone, onlinestate, nickname, sex, autograph, role, isauth, income, userId, username, isTriver, platPhone);
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    /**
     * 保存用户信息
     *
     * @param balance
     * @param headUrl
     * @param phone
     * @param onlinestate
     * @param nickname
     * @param sex
     * @param autograph
     * @param role
     * @param isauth
     * @param income
     * @param userId
     * @param username
     */
    private void savePersonInfo(double balance, String headUrl, String phone, String onlinestate, String nickname, String sex, String autograph, String role, String isauth, String income, String userId, String username, int isTriver, String platPhone) {
        // Saves the profile map, then stores phone and userId separately. The stored phone is
        // therefore the one the server returns, not the typed new number. The success toast and
        // finish come only after saving.
        Map<String, Object> map = new HashMap<>();
        map.put("balance", balance);
        map.put("headUrl", headUrl);
        map.put("phone", phone);
        map.put("onlinestate", onlinestate);
        map.put("nickname", nickname);
        map.put("sex", sex);
        map.put("autograph", autograph);
        map.put("role", role);
        map.put("isauth", isauth);
        map.put("income", income);
        map.put("userId", userId);
        map.put("username", username);
        map.put("isTriver", isTriver);
        map.put("platPhone", platPhone);
        GlobalData.getInstance().saveLoginMessage(map);
        GlobalData.getInstance().savePhone(phone);
        GlobalData.getInstance().saveUserId(userId);
        Utils.showToast(this, "换绑手机成功");
        finishWithAnim();
    }
}
