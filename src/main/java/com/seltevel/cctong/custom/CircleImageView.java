/*
 * RoundedImageView variant whose radius is derived from the view size.
 */
package com.seltevel.cctong.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片(头像)
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getRadius(int w, int h) {
        // Returns half the shorter side, e.g. 30 for a 100 by 60 view; dividing by 2f keeps
        // halves, so a shorter side of 61 gives 30.5.
        return Math.min(w, h) / 2f;
    }
}
