/*
 * A ListView that measures itself to the height of all its rows, so it can sit inside a ScrollView
 * and show every row without scrolling on its own.
 */
package com.seltevel.cctong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放在ScrollView中的ListView: 高度展开为全部条目
 */
public class ListForScoroller extends ListView {

    public ListForScoroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large bound makes ListView add up the heights of all rows.
        // Shifting right by 2 keeps the size inside the bits that MeasureSpec leaves for size
        // beside its two mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
