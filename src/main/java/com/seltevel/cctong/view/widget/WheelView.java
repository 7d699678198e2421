/*
 * A TosGallery that defaults to vertical and draws two lines marking the centre slot over its
 * items. The lines use the mItemSize that TosGallery's onMeasure computed, so they frame exactly
 * where onLayout centres the selected item.
 */
package com.seltevel.cctong.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 滚轮选择控件: 默认竖直排列, 中间两条线标出选中条目
 */
public class WheelView extends TosGallery {

    private final Paint mPaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before the first measure, so the first layout is already vertical. dispatchDraw
        // checks the orientation each time, so a later setOrientation also moves the lines.
        mOrientation = VERTICAL;
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        mPaint.setStrokeWidth(2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the lines above the child views.
        super.dispatchDraw(canvas);
        if (isVertical()) {
            float c = getHeight() / 2f;
            // Example: height 120 and item size 40 put the lines at y 40 and y 80, the edges of
            // the selected item's slot.
            canvas.drawLine(0, c - mItemSize / 2f, getWidth(), c - mItemSize / 2f, mPaint);
            canvas.drawLine(0, c + mItemSize / 2f, getWidth(), c + mItemSize / 2f, mPaint);
        } else {
            float c = getWidth() / 2f;
            canvas.drawLine(c - mItemSize / 2f, 0, c - mItemSize / 2f, getHeight(), mPaint);
            canvas.drawLine(c + mItemSize / 2f, 0, c + mItemSize / 2f, getHeight(), mPaint);
        }
    }
}
