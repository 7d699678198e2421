/*
 * Shows a spinner beside a message in a dialog with no title that outside taps cannot close. A
 * cancel, such as the back key, is passed on to an onCancelListener. The view is built in code
 * from the Context given to the constructor. A recreated instance has no Context, so it dismisses
 * itself and returns no view.
 */
package com.seltevel.cctong.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框, 用户取消(返回键)时回调 onCancel
 */
public class ProgressDialogFragment extends DialogFragment {

    private Context mContext;
    private String message;
    private onCancelListener cancelListener;

    public interface onCancelListener {
        void onCancel();
    }

    public ProgressDialogFragment(Context context, String message) {
        this.mContext = context;
        this.message = message;
    }

    /**
     * Used when the system recreates the fragment. The context and message are not kept then, and
     * the request it waited for is gone, so the dialog closes itself in onCreateView.
     */
    public ProgressDialogFragment() {
    }

    public void setCancelListener(onCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because the style must be set before the dialog is created.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContext == null) {
            dismiss();
            return null;
        }
        // 20 dp in pixels, e.g. 40px at density 2, used around the layout and between the spinner
        // and the text.
        int pad = (int) (20 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(mContext);
        // The LinearLayout is horizontal by default, so the spinner sits to the left of the text.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(mContext));
        TextView tv = new TextView(mContext);
        tv.setText(message);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setPadding(pad, 0, 0, 0);
        layout.addView(tv);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by this point; only outside taps are blocked, so the back key can
        // still cancel.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The super call runs DialogFragment's own cancel handling before the listener is told.
        super.onCancel(dialog);
        // Only a cancel reaches the listener; a plain dismiss does not call onCancel.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
