/*
 * A SlidingDrawer that sizes itself to its handle plus its content instead of filling the space it
 * is offered. The orientation attribute is read once in the constructor. onMeasure stacks the
 * handle and content along that axis and takes the larger of the two across it.
 */
package com.seltevel.cctong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * 高度(或宽度)随内容包裹的SlidingDrawer
 */
public class WrapSlidingDrawer extends SlidingDrawer {

    private boolean mVertical;

    public WrapSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:orientation from the XML attributes. Any value other than vertical, or a
        // missing one treated as vertical, picks the matching branch in onMeasure.
        mVertical = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", ORIENTATION_VERTICAL) == ORIENTATION_VERTICAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        View handle = getHandle();
        View content = getContent();
        // The handle is measured first because its size is taken off the space offered to the
        // content.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        if (mVertical) {
            // Example: heightSize 800 with a 60 px handle lets the content use at most 740. If the
            // content measures 300, the drawer is 360 tall.
            int h = heightSize - handle.getMeasuredHeight();
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            heightSize = handle.getMeasuredHeight() + content.getMeasuredHeight();
            widthSize = Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth());
        } else {
            int w = widthSize - handle.getMeasuredWidth();
            content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), heightMeasureSpec);
            // Horizontal case, same arithmetic on widths: the handle width plus the content width,
            // and the larger of the two heights.
            widthSize = handle.getMeasuredWidth() + content.getMeasuredWidth();
            heightSize = Math.max(handle.getMeasuredHeight(), content.getMeasuredHeight());
        }
        setMeasuredDimension(widthSize, heightSize);
    }
}
