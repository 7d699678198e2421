/*
 * Callback for the end of the image flow: either the path of the finished image, or a message when
 * the flow was cancelled or failed.
 */
package com.seltevel.cctong.util.camera;

/**
 * 取图结果回调
 */
public interface CameraResult {
    void onSuccess(String filePath);

    void onFail(String message);
}
