/*
 * Collects three photos for vehicle-owner certification: a driving licence, a vehicle licence and
 * a photo of the car. Tapping one of the three image views opens a HeadPortraitSelectorDialog and
 * records which view was tapped in currentSelect. The dialog reports the user's choice through
 * selectVal. selectVal builds a timestamped jpg path in an AiChuXing folder on external storage
 * and asks CameraProxy to crop an album picture or a camera shot into that path. onActivityResult
 * hands every result to CameraProxy, whose onSuccess callback gets a file path. currentSelect then
 * decides which image view shows the decoded bitmap.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.custom.ClearEditTextNormal;
import com.seltevel.cctong.dialog.HeadPortraitSelectorDialog;
import com.seltevel.cctong.util.ViewID;
import com.seltevel.cctong.util.camera.CameraProxy;
import com.seltevel.cctong.util.camera.CameraResult;

import java.io.File;

public class CertificationOwnerActivity extends BaseActivity implements CameraResult, HeadPortraitSelectorDialog.HeadPortraitSelectorAction {
    @ViewID(id = R.id.ct_name)
    private ClearEditTextNormal ct_name;
    @ViewID(id = R.id.ct_driver_id)
    private ClearEditTextNormal ct_driver_id;
    @ViewID(id = R.id.ct_plate_number)
    private ClearEditTextNormal ct_plate_number;
    @ViewID(id = R.id.ct_car_style)
    private ClearEditTextNormal ct_car_style;

    @ViewID(id = R.id.iv_driving_licence)
    private ImageView iv_driving_licence;

    @ViewID(id = R.id.iv_vehicle_license)
    private ImageView iv_vehicle_license;

    @ViewID(id = R.id.iv_group_photo)
    private ImageView iv_group_photo;

    @ViewID(id = R.id.submit_btn)
    private Button submit_btn;

    private HeadPortraitSelectorDialog headPortraitSelectorDialog;//弹窗

    /**
     * The folder path is rebuilt and reassigned on every selectVal call.
     */
    private String out_file_path;// 存放历史编辑过的图片
    private String capturePath; // 照片地址
    private File dir;            // 照片文件夹
    private CameraProxy cameraProxy;
    /**
     * Codes stored in currentSelect. The value -1 means no image has been tapped yet, and
     * onSuccess ignores any result in that state.
     */
    private final int SELECT_DRIVING_LICENCE = 1;//驾驶证
    private final int SELECT_VEHICLE_LICENCE = 2;//行驶证
    private final int SELECT_GROUP_PHOTO = 3;//车身照片
    private int currentSelect = -1;//按钮点击状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_owner);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("车主认证", R.mipmap.back_btn, null);
        cameraProxy = new CameraProxy(this, this);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        iv_driving_licence.setOnClickListener(this);
        iv_vehicle_license.setOnClickListener(this);
        iv_group_photo.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.iv_driving_licence://点击驾驶证
                // A new dialog is made on each tap. The field keeps only the latest one, which
                // onSuccess dismisses once a photo is ready. currentSelect is set right after show
                // and is read later in onSuccess.
                headPortraitSelectorDialog = new HeadPortraitSelectorDialog();
                headPortraitSelectorDialog.setHeadPortraitSelectorAction(this);
                headPortraitSelectorDialog.show(getSupportFragmentManager(), "HeadPortraitSelectorDialog");
                currentSelect = SELECT_DRIVING_LICENCE;
                break;
            case R.id.iv_vehicle_license://点击行驶证
                headPortraitSelectorDialog = new HeadPortraitSelectorDialog();
                headPortraitSelectorDialog.setHeadPortraitSelectorAction(this);
                headPortraitSelectorDialog.show(getSupportFragmentManager(), "HeadPortraitSelectorDialog");
                currentSelect = SELECT_VEHICLE_LICENCE;
                break;
            case R.id.iv_group_photo://点击车身照片
                headPortraitSelectorDialog = new HeadPortraitSelectorDialog();
                headPortraitSelectorDialog.setHeadPortraitSelectorAction(this);
                headPortraitSelectorDialog.show(getSupportFragmentManager(), "HeadPortraitSelectorDialog");
                currentSelect = SELECT_GROUP_PHOTO;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed to CameraProxy without filtering.
        cameraProxy.onResult(requestCode, resultCode, data);

    }

    @Override
    public void selectVal(String val) {
        // "0" crops a picture from the album and "1" crops a new camera shot. Both write to the
        // same kind of path, and any other value does nothing.
        switch (val) {
            case "0":
                // Creates the folder if it does not exist. The file name is the current time in
                // milliseconds, as in AiChuXing/<millis>.jpg, so each pick gets a new file and
                // earlier files are left in place.
                out_file_path = Environment.getExternalStorageDirectory()
                        + "/AiChuXing";
                dir = new File(out_file_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                capturePath = out_file_path + "/"
                        + System.currentTimeMillis() + ".jpg";

                cameraProxy.getPhoto2AlbumCrop(capturePath);
                break;
            case "1":
                // 存放照片的文件夹
                out_file_path = Environment.getExternalStorageDirectory()
                        + "/AiChuXing";
                dir = new File(out_file_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                capturePath = out_file_path + "/"
                        + System.currentTimeMillis() + ".jpg";
                cameraProxy.getPhoto2CameraCrop(capturePath);
                break;
        }
    }

    @Override
    public void onSuccess(String filePath) {
        // The tapped view decides where the bitmap goes. The dialog is dismissed here, after the
        // photo arrives, rather than when the choice is made. decodeFile loads the file at full
        // size.
        if (currentSelect != -1) {
            switch (currentSelect) {
                case SELECT_DRIVING_LICENCE:
                    headPortraitSelectorDialog.dismiss();
                    iv_driving_licence.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    break;
                case SELECT_VEHICLE_LICENCE:
                    headPortraitSelectorDialog.dismiss();
                    iv_vehicle_license.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    break;
                case SELECT_GROUP_PHOTO:
                    headPortraitSelectorDialog.dismiss();
                    iv_group_photo.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    break;
            }
        }

    }

    @Override
    public void onFail(String message) {

    }
}
