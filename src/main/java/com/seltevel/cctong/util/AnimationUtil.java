/*
 * Wraps two one-shot translationY animations on a view.
 */
package com.seltevel.cctong.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtil {

    // 跳动一下
    public static void beatingPoint(View view) {
        // Moves up 20 pixels and back to 0 over 500 ms, so the view ends where it started.
        ObjectAnimator.ofFloat(view, "translationY", 0, -20, 0).setDuration(500).start();
    }

    // 竖直方向从 fromY 移到 toY 并停在那里
    public static void hiddenOrShowDriverInfo(View view, int fromY, int toY) {
        ObjectAnimator.ofFloat(view, "translationY", fromY, toY).setDuration(300).start();
    }
}
