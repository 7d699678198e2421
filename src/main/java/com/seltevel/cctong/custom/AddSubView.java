/*
 * Builds a horizontal minus, number, plus row in code and keeps the count in num, starting at 0.
 * Each tap changes num by one, rewrites the middle text and then tells the listener which button
 * was pressed and the new value. A minus tap at 0 is dropped entirely, so the count never goes
 * below 0 and the listener hears nothing for it.
 */
package com.seltevel.cctong.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减控件: [-] 数量 [+], 数量不小于0
 */
public class AddSubView extends LinearLayout implements View.OnClickListener {

    public enum Type {
        ADD, SUB
    }

    public interface OnNumberChangeListener {
        void onNumberChange(Type type, int num);
    }

    private TextView tv_sub;
    private TextView tv_num;
    private TextView tv_add;
    /**
     * There is no setter; num changes only through taps, each of which also rewrites tv_num, so
     * the shown text always matches num.
     */
    private int num;
    private OnNumberChangeListener listener;

    public AddSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tv_sub = addText("-");
        tv_num = addText("0");
        tv_add = addText("+");
        tv_sub.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    private TextView addText(String text) {
        TextView tv = new TextView(getContext());
        // 28dp converted to pixels with the screen density and truncated, e.g. 28 × 2.0 = 56 px on
        // a density-2 screen.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        tv.setMinWidth(size);
        tv.setMinHeight(size);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setText(text);
        addView(tv);
        return tv;
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Type type = v == tv_add ? Type.ADD : Type.SUB;
        if (type == Type.SUB && num == 0) {
            return;
        }
        num += type == Type.ADD ? 1 : -1;
        tv_num.setText(String.valueOf(num));
        if (listener != null) {
            listener.onNumberChange(type, num);
        }
    }
}
