/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex and signature. On start it
 * fetches the profile from the server, copies every returned field into GlobalData's login map and
 * fills the views from the response. A new avatar is picked from the album or the camera through
 * CameraProxy and is kept only as a local file path until the user saves. Saving uploads that file
 * first, when there is one, then sends the profile update, and on success fetches the profile
 * again so the cache and the views match the server. The save button stays disabled from the tap
 * until the update request finishes.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.custom.CircleImageView;
import com.seltevel.cctong.custom.ClearEditText;
import com.seltevel.cctong.dialog.HeadPortraitSelectorDialog;
import com.seltevel.cctong.dialog.SexSelectorDialog;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.ImgTools;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;
import com.seltevel.cctong.util.camera.CameraProxy;
import com.seltevel.cctong.util.camera.CameraResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 个人资料
 */

public class PersonalInfoActivity extends BaseActivity implements HeadPortraitSelectorDialog.HeadPortraitSelectorAction, SexSelectorDialog.SexSelectorAction, CameraResult {

    @ViewID(id = R.id.head_portrait)
    private CircleImageView head_portrait;//头像

    @ViewID(id = R.id.nickname)
    private ClearEditText ct_nickname;//昵称

    @ViewID(id = R.id.sex)
    private TextView tv_sex;//性别

    @ViewID(id = R.id.signature)
    private ClearEditText ct_signature;//签名

    @ViewID(id = R.id.right_btn)
    private TextView right_btn;//保存

    /**
     * Set when the avatar row opens the picker; if it is null when a picture arrives, onSuccess
     * looks the dialog up by its tag instead.
     */
    private HeadPortraitSelectorDialog headPortraitSelectorDialog;

    @ViewID(id = R.id.rl_certification)
    private RelativeLayout rl_certification;//实名认证

    private CameraProxy cameraProxy;//相机封住类

    @ViewID(id = R.id.headportrait_layout)
    private RelativeLayout headportrait_layout;//头像选择

    /**
     * Rebuilt on every picker choice with a new millisecond-timestamp name, so each capture or
     * crop writes to a fresh file.
     */
    private String capturePath;//头像保存路径
    private File dir;
    private String out_file_path;//头像存放文件夹路径

    /**
     * Avatar URL sent on save: the cached headUrl, replaced by the upload response message when a
     * new picture was picked.
     */
    private String headPicPath;//头像文件路径
    /**
     * Local path of the cropped picture reported to onSuccess; while it is null a save skips the
     * upload step.
     */
    private String filePath;//文件路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // init and initEvents use the @ViewID-annotated fields, so they run after initViews.
        initViews();
        init();
        initEvents();

    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("个人资料", R.mipmap.back_btn, "保存");
        getPersonInfo();
        // This activity is passed both as the host and as the CameraResult listener, so picker
        // results come back to onSuccess and onFail.
        cameraProxy = new CameraProxy(this, this);
    }

    /**
     * 获取用户资料
     */
    private void getPersonInfo() {
        RequestManager.getUserInfo(GlobalData.getInstance().getUserId(), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // The org.json opt getters don't throw on a missing key: optDouble gives NaN,
                // optInt gives 0 and optString gives an empty string.
                JSONObject jsonObject = resultData.getJsonObject();

                //余额
                double balance = jsonObject.optDouble("balance");
                //头像
                String headUrl = jsonObject.optString("headUrl");
                //手机号
                String phone = jsonObject.optString("phone");
                //在线状态
                String onlinestate = jsonObject.optString("onlinestate");
                //昵称
                String nickname = jsonObject.optString("nickname");
                //性别
                String sex = jsonObject.optString("sex");
                //签名
                String autograph = jsonObject.optString("autograph");
                //角色
                String role = jsonObject.optString("role");
                //是否认证
                String isauth = jsonObject.optString("isauth");
                //收入
                String income = jsonObject.optString("income");
                //用户ID
                String userId = jsonObject.optString("userId");
                //用户名
                String username = jsonObject.optString("username");

                int isTriver = jsonObject.optInt("isTriver");

                String platPhone = jsonObject.optString("platPhone");

                // The cache is written before the views are filled; a later save reads headUrl
                // back from this map.
                savePersonInfo(balance, headUrl, phone, onlinestate, nickname, sex, autograph, role, isauth, income, userId, username, isTriver, platPhone);

                ImgTools.getInstance().getImgFromNetByUrl(headUrl, head_portrait, R.mipmap.icon_default);
                ct_nickname.setText(nickname);
                ct_signature.setText(autograph);
                // Any sex value other than "0" or "1" leaves the label as it was, which the save
                // logic then reads.
                if ("0".equals(sex)) {
                    tv_sex.setText("女");
                } else if ("1".equals(sex)) {
                    tv_sex.setText("男");
                }
            }

            @Override
            public void onResult() {
                super.onResult();

            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    /**
     * 保存个人信息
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
        // Keys match the JSON field names, so code reading the login map uses the same names as
        // the server response.
        Map<String, Object> userinfo = new HashMap<>();
        userinfo.put("balance", balance);
        userinfo.put("headUrl", headUrl);
        userinfo.put("phone", phone);
        userinfo.put("onlinestate", onlinestate);
        userinfo.put("nickname", nickname);
        userinfo.put("sex", sex);
        userinfo.put("autograph", autograph);
        userinfo.put("role", role);
        userinfo.put("isauth", isauth);
        userinfo.put("income", income);
        userinfo.put("userId", userId);
        userinfo.put("username", username);
        userinfo.put("isTriver", isTriver);
        userinfo.put("platPhone", platPhone);
        GlobalData.getInstance().saveLoginMessage(userinfo);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        headportrait_layout.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        rl_certification.setOnClickListener(this);
        right_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_btn:
                // Disabled at once so a double tap can't send two updates; each early return below
                // must re-enable it, and otherwise the update's onResult does.
                right_btn.setEnabled(false);
                if (TextUtils.isEmpty(ct_nickname.getText())) {
                    Utils.showToast(mContext, "昵称不能为空");
                    right_btn.setEnabled(true);
                    return;
                }
                // Starts from the cached URL, so a save with no new picture keeps the current
                // avatar.
                headPicPath = (String) GlobalData.getInstance().getLoginMessage().get("headUrl");
                final int UserId = Utils.toInt(GlobalData.getInstance().getUserId());
                final String nicknameStr = ct_nickname.getText().toString();
                // If the label reads neither 男 nor 女, for example because the profile had no sex,
                // "0" is sent.
                String sex = "0";
                final String signature = ct_signature.getText().toString();
                if ("男".equals(tv_sex.getText())) {
                    sex = "1";
                } else if ("女".equals(tv_sex.getText())) {
                    sex = "0";
                }
                if (filePath != null) {
                    // Final copy so the anonymous callback can capture the sex chosen here.
                    final String sexVal = sex;
                    RequestManager.uploadFile(mContext, new File(filePath), new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData resultData) {
                            // The upload response message is taken as the new avatar URL; if
                            // onResponse doesn't run, the cached URL stays in headPicPath.
                            headPicPath = resultData.getMessage();
                        }

                        @Override
                        public void onResult() {
                            super.onResult();
                            // The update is chained in onResult so it runs after onResponse has
                            // set headPicPath, with either the uploaded URL or the cached one.
                            updatePersonInfo(UserId, headPicPath, nicknameStr, sexVal, signature);
                        }
                    });
                } else {
                    updatePersonInfo(UserId, headPicPath, nicknameStr, sex, signature);
                }
                break;
            case R.id.headportrait_layout:
                headPortraitSelectorDialog = new HeadPortraitSelectorDialog();
                headPortraitSelectorDialog.setHeadPortraitSelectorAction(this);
                headPortraitSelectorDialog.show(getSupportFragmentManager(), "HeadPortraitSelectorDialog");
                break;
            case R.id.sex:
                SexSelectorDialog sexSelectorDialog = new SexSelectorDialog();
                // Preselects 0 only when the label reads 女; an empty or 男 label preselects 1.
                sexSelectorDialog.setSex("女".equals(tv_sex.getText()) ? 0 : 1);
                sexSelectorDialog.setSexSelectorAction(this);
                sexSelectorDialog.show(getSupportFragmentManager(), "SexSelectorDialog");
                break;
            case R.id.rl_certification:
                startActivity(new Intent(this, CertificationOwnerActivity.class));
                startSlideRightInAnim();
                break;
        }
    }

    /**
     * 保存用户信息
     *
     * @param userId
     * @param headPicPath
     * @param nicknameStr
     * @param sex
     * @param signature
     */
    private void updatePersonInfo(int userId, String headPicPath, String nicknameStr, String sex, String signature) {
        // The dialog is closed and the save button re-enabled in onResult, which ends the request
        // on both paths.
        startProgressDialog("加载中...");
        RequestManager.modifyUserInfo(userId, headPicPath, nicknameStr, sex, signature, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                String result_code = resultData.getResult_code();
                // Only result code "0" counts as success; focus is cleared and the profile is
                // fetched again, and the server message is shown.
                if ("0".equals(result_code)) {
                    ct_nickname.clearFocus();
                    ct_signature.clearFocus();
                    getPersonInfo();
                    Utils.showToast(PersonalInfoActivity.this, resultData.getMessage());
                }
            }

            @Override
            public void onResult() {
                super.onResult();
                right_btn.setEnabled(true);
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(PersonalInfoActivity.this, e);
            }
        });
    }

    /**
     * 拍照，照相
     *
     * @param val
     */
    @Override
    public void selectVal(String val) {
        // "0" picks from the album and "1" takes a photo, both with a crop to capturePath; any
        // other value does nothing.
        switch (val) {
            case "0"://从相册选择
                out_file_path = Environment.getExternalStorageDirectory() + "/AiChuXing";
                dir = new File(out_file_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // For example the output becomes <external storage>/AiChuXing/<current
                // milliseconds>.jpg.
                capturePath = out_file_path + "/" + System.currentTimeMillis() + ".jpg";
                cameraProxy.getPhoto2AlbumCrop(capturePath);
                break;
            case "1"://相机拍摄
                out_file_path = Environment.getExternalStorageDirectory() + "/AiChuXing";
                dir = new File(out_file_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                capturePath = out_file_path + "/" + System.currentTimeMillis() + ".jpg";
                cameraProxy.getPhoto2CameraCrop(capturePath);
                break;
        }
    }

    /**
     * 选择性别
     *
     * @param val
     */
    @Override
    public void selectSexVal(int val) {
        switch (val) {
            case 0://女
                tv_sex.setText("女");
                break;
            case 1://男
                tv_sex.setText("男");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the proxy, which was built with this activity as its
        // CameraResult listener.
        cameraProxy.onResult(requestCode, resultCode, data);
    }


    /**
     * The selector dialog is the one shown when the avatar row was tapped; after the activity was
     * recreated it is the one the fragment manager restored under its tag. The picture is uploaded
     * only at the next save.
     */
    @Override
    public void onSuccess(String filePath) {
        this.filePath = filePath;
        if (headPortraitSelectorDialog == null) {
            headPortraitSelectorDialog = (HeadPortraitSelectorDialog) getSupportFragmentManager().findFragmentByTag("HeadPortraitSelectorDialog");
        }
        if (headPortraitSelectorDialog != null) {
            headPortraitSelectorDialog.dismiss();
        }
        // Shows the picked file right away; the server copy changes only at the next save.
        head_portrait.setImageBitmap(BitmapFactory.decodeFile(filePath));
    }

    @Override
    public void onFail(String message) {
        Utils.showToast(this, message);
    }
}
