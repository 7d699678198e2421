/*
 * Adds no behaviour of its own; all clear-icon logic comes from ClearEditText.
 */
package com.seltevel.cctong.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带清除按钮的输入框(普通样式)
 */
public class ClearEditTextNormal extends ClearEditText {

    public ClearEditTextNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
