/*
 * Lets the logged-in user check a real name against an ID card number, then reloads the stored
 * profile and closes the screen. Submit checks both text fields and calls userRealAuthByJuHe. Its
 * callback reads the res field of the reply. Only when res is 1 does it pass the returned realname
 * and idcard to userRealAuth, which shows the server's message and calls getPersonInfo. That last
 * request copies fourteen profile fields into a map, stores it through GlobalData.saveLoginMessage
 * and finishes the activity. A text watcher on the name field shows or hides a tip image depending
 * on whether the field is blank.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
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

public class CertificationActivity extends BaseActivity {
    @ViewID(id = R.id.et_name)
    private EditText et_name;
    @ViewID(id = R.id.et_id_card)
    private EditText et_id_card;
    @ViewID(id = R.id.submit_btn)
    private Button submit_btn;

    /**
     * Shown while the name field is empty or only whitespace, and hidden otherwise, by the watcher
     * in initEvents.
     */
    @ViewID(id = R.id.iv_tip)
    private ImageView iv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs after setContentView, so the layout holding the ids named in @ViewID is
        // in place. init and initEvents come last because initEvents uses those fields, such as
        // submit_btn.
        setContentView(R.layout.activity_certification);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("实名认证", R.mipmap.back_btn, null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // The activity itself is the click listener, and onClick below acts only on submit_btn.
        submit_btn.setOnClickListener(this);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means a name of only spaces, such as "  ", counts as empty and shows
                // the tip. The tip follows each edit, but nothing sets it before the first edit,
                // so until then it keeps the visibility set in the layout.
                if("".equals(s.toString().trim())){
                    iv_tip.setVisibility(View.VISIBLE);
                }else{
                    iv_tip.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.submit_btn:
                // Checks run in this order and stop at the first failure with a toast: the name is
                // blank after trimming, the ID number is empty, or Utils.isIDCard rejects the ID
                // number. The ID checks use the untrimmed text.
                if(TextUtils.isEmpty(et_name.getText().toString().trim())){
                    Utils.showToast(mContext,"请输入姓名");
                    return;
                }
                if(TextUtils.isEmpty(et_id_card.getText().toString())){
                    Utils.showToast(mContext,"请输入身份证号");
                    return;
                }
                if(!Utils.isIDCard(et_id_card.getText().toString())){
                    Utils.showToast(mContext,"请输入正确的身份证号");
                    return;
                }
                // Both values are trimmed before they are sent.
                userRealAuthByJuHe(et_name.getText().toString().trim(),et_id_card.getText().toString().trim());
                break;
        }
    }

    /**
     * 实名认证
     */
    private void userRealAuth(String userName, String cardNum){
        startProgressDialog("加载中...");
        // The user id is held as a string in GlobalData and turned into an int by Utils.toInt for
        // this request. On a response the server's message is shown and the profile is reloaded.
        // onResult stops the progress dialog opened above.
        RequestManager.userRealAuth(Utils.toInt(GlobalData.getInstance().getUserId()), userName, cardNum, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                String message = resultData.getMessage();
                Utils.showToast(mContext,message);
                getPersonInfo();
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext,e);
            }
        });
    }

    /**
     * 聚合实名认证
     */
    private void userRealAuthByJuHe(final String userName, final String cardNum){
        try {
            // This first step opens no progress dialog; the dialog appears only once userRealAuth
            // runs. The try catches exceptions thrown while the request is being issued.
            RequestManager.userRealAuthByJuHe("YOUR_JUHE_APP_KEY", cardNum, userName, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    /**
                     * 请求成功
                     */
                    JSONObject jsonObject=resultData.getJsonObject();
                    // optInt gives 0 when res is missing or not a number, so a reply without res
                    // counts as a mismatch. When res is 1, the name and ID returned in the reply,
                    // not the typed values, go on to userRealAuth.
                    int res=jsonObject.optInt("res");
                    String realname=jsonObject.optString("realname");
                    String idcard=jsonObject.optString("idcard");
                    if(1==res){
                        userRealAuth(realname,idcard);
                    }else{
                        Utils.showToast(mContext,"身份证号码与姓名不匹配");
                    }
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext,e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取个人信息
     */
    private void getPersonInfo(){
        // Only onResponse saves the profile and closes the screen. On an error the activity stays
        // open and shows a toast.
        RequestManager.getUserInfo(GlobalData.getInstance().getUserId(), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject object = resultData.getJsonObject();
                // For missing keys, optDouble gives NaN, optString an empty string and optInt 0.
                // An incomplete reply therefore still saves a full map filled with those defaults.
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
                int isTriver=object.optInt("isTriver");
                String platPhone=object.optString("platPhone");
                savePersonInfo(balance, headUrl, phone, onlinestate, nickname, sex, autograph, role, isauth, income, userId, username,isTriver,platPhone);
            }

            @Override
            public void onResult() {
                super.onResult();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext,e);
            }
        });
    }

    /**
     * 保存用户信息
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
        // The map uses the same keys as the JSON fields, with balance boxed to a Double and
        // isTriver to an Integer. Because finishWithAnim runs only after saveLoginMessage, the
        // screen stays open until the new profile, including isauth, has been stored.
        Map<String,Object> map = new HashMap<>();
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
        finishWithAnim();
    }
}
