/*
 * A full-width dialog at the bottom of the screen, built in code. It lists counts from 1 to
 * MAX_NUMBER followed by a cancel row. Each row stores its number as a tag. onClick passes counts
 * up to MAX_NUMBER to the listener, and every row, cancel included, dismisses the dialog.
 */
package com.seltevel.cctong.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevel.cctong.R;

import java.util.Locale;

/**
 * 选择乘车人数(1-4人)的底部对话框
 */
public class SelectNumberDialog extends DialogFragment implements View.OnClickListener {

    private static final int MAX_NUMBER = 4;
    /**
     * When null, choosing a row only closes the dialog.
     */
    private OnNunberSelectedListener listener;

    public interface OnNunberSelectedListener {
        void onNunberSelected(int number);
    }

    public void setOnNunberSelectedListener(OnNunberSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, using the bottom-dialog theme from the app resources.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Runs MAX_NUMBER + 1 times, e.g. five rows when MAX_NUMBER is 4: four counts and the
        // cancel row.
        for (int i = 1; i <= MAX_NUMBER + 1; i++) {
            TextView tv = new TextView(getActivity());
            // 最后一项为取消
            tv.setText(i > MAX_NUMBER ? "取消" : String.format(Locale.CHINA, "%d人", i));
            // The tag holds i as an Integer; the cancel row gets MAX_NUMBER + 1, which onClick
            // filters out.
            tv.setTag(i);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setTextColor(Color.parseColor(i > MAX_NUMBER ? "#999999" : "#333333"));
            // 14 dp in pixels, e.g. 28px at density 2.
            int pad = (int) (14 * getResources().getDisplayMetrics().density);
            tv.setPadding(0, pad, 0, pad);
            tv.setOnClickListener(this);
            layout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Window size and gravity can be set only once the dialog exists; here the dialog spans
        // the screen width and sits at the bottom.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer tag set in onCreateView.
        int number = (Integer) v.getTag();
        if (number <= MAX_NUMBER && listener != null) {
            listener.onNunberSelected(number);
        }
        dismiss();
    }
}
