/*
 * Builds and shows a Dialog without a title bar. Its setters are fluent and each returns this,
 * while setShow and setDismiss end the chain.
 */
package com.seltevel.cctong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 自定义布局的对话框
 */
public class DiaLogBuider {
    private final Dialog dialog;

    public DiaLogBuider(Context context) {
        dialog = new Dialog(context);
        // Window features must be requested before content is set, so this runs in the
        // constructor, ahead of any setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public DiaLogBuider setContentView(View view) {
        dialog.setContentView(view);
        return this;
    }

    // 宽度铺满屏幕
    public DiaLogBuider setFullScreen() {
        // Clearing the decor padding lets MATCH_PARENT reach the screen edges.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public DiaLogBuider setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
        return this;
    }

    public DiaLogBuider setAnimation(int animStyle) {
        dialog.getWindow().setWindowAnimations(animStyle);
        return this;
    }

    public void setShow() {
        dialog.show();
    }

    public void setDismiss() {
        dialog.dismiss();
    }
}
