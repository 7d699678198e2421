/*
 * Runs a get-an-image flow through other activities. Either the gallery picker or the camera is
 * started for a result, the image it returns goes to the system crop screen, and the crop outcome
 * is reported to a CameraResult. The owning activity must forward its onActivityResult calls to
 * onResult. outPath is set by whichever getPhoto2... call starts the flow, and all three steps
 * share it: camera output, crop output and the reported path.
 */
package com.seltevel.cctong.util.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 相册选图或拍照，再裁剪保存到指定路径，结果交给CameraResult
 */
public class CameraProxy {
    /**
     * The three private request codes let onResult pick out its own results from the owning
     * activity's other requests.
     */
    private static final int REQUEST_ALBUM = 201;
    private static final int REQUEST_CAMERA = 202;
    private static final int REQUEST_CROP = 203;
    private Activity activity;
    private CameraResult cameraResult;
    private String outPath;

    public CameraProxy(Activity activity, CameraResult cameraResult) {
        this.activity = activity;
        this.cameraResult = cameraResult;
    }

    /**
     * 从相册选择并裁剪
     */
    public void getPhoto2AlbumCrop(String outPath) {
        this.outPath = outPath;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    /**
     * 拍照并裁剪（照片先存到outPath）
     */
    public void getPhoto2CameraCrop(String outPath) {
        this.outPath = outPath;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image straight to outPath. onResult then crops that file, not
        // anything in the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code belong to the activity and are left untouched, with
        // no callback.
        if (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP) {
            return;
        }
        // A non-OK result at any of the three steps ends the flow with onFail.
        if (resultCode != Activity.RESULT_OK) {
            cameraResult.onFail("已取消");
            return;
        }
        switch (requestCode) {
            case REQUEST_ALBUM:
                // The picker returns the chosen image's Uri in data.
                crop(data.getData());
                break;
            case REQUEST_CAMERA:
                // On the camera path the same file is both the crop input and the crop output.
                crop(Uri.fromFile(new File(outPath)));
                break;
            case REQUEST_CROP:
                // Success is judged only by outPath existing, because the crop screen is told to
                // write its output there rather than return it.
                if (new File(outPath).exists()) {
                    cameraResult.onSuccess(outPath);
                } else {
                    cameraResult.onFail("图片裁剪失败");
                }
                break;
        }
    }

    /**
     * 系统裁剪，结果写到outPath
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false the cropped bitmap does not come back in the result intent, and
        // the image is read from outPath instead.
        intent.putExtra("return-data", false);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
