/*
 * Lays every adapter item out in one row or column, keeping the selected item centred and shifted
 * by the current drag offset. setAdapter and each data change rebuild the children. onMeasure
 * records the largest item size along the axis, and onLayout, onTouchEvent and subclasses use it
 * as the step between positions. During a drag, touch input moves mDrag. On release it turns a tap
 * point or the fling velocity into a target index, snaps there through setSelection and notifies
 * the end-fling listener.
 */
package com.seltevel.cctong.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/**
 * 条目沿一个方向排列的选择控件: 拖动或轻扫后停在最近的条目上, 选中条目居中, 随后回调 onEndFling.
 * 轻点某个条目则直接选中它.
 */
public class TosGallery extends ViewGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Called after every touch release, taps included, once the new selection has been applied.
     */
    public interface OnEndFlingListener {
        void onEndFling(TosGallery v);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    protected int mOrientation = HORIZONTAL;
    /**
     * 条目在排列方向上的尺寸
     */
    protected int mItemSize;
    private SpinnerAdapter mAdapter;
    private OnEndFlingListener mEndFlingListener;
    /**
     * Index of the centred item. setSelection keeps it within 0..childCount-1, and at 0 when there
     * are no children.
     */
    private int mSelected;
    /**
     * 拖动中相对选中条目的偏移
     */
    private int mDrag;
    /**
     * Axis coordinate of ACTION_DOWN. On release it is compared with the final point to tell a tap
     * from a drag.
     */
    private float mDown;
    /**
     * Axis coordinate of the previous event. Each move adds (mLast - p) to the scroll offset, so
     * moving the finger toward smaller coordinates brings later items in.
     */
    private float mLast;
    private VelocityTracker mVelocity;
    /**
     * Movement in pixels below which a press and release count as a tap.
     */
    private final int mTouchSlop;

    /**
     * Any adapter change, invalidation included, rebuilds all children and clamps the selection
     * again.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    protected boolean isVertical() {
        return mOrientation == VERTICAL;
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        mEndFlingListener = listener;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        if (mAdapter != null) {
            // The previous adapter is unregistered first, so its changes stop rebuilding this
            // view.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fillItems();
    }

    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    public int getSelectedItemPosition() {
        return mSelected;
    }

    /**
     * 超出范围的位置取最近的有效位置
     */
    public void setSelection(int position) {
        // Example with 5 children: position 7 becomes 4 and -2 becomes 0. Clearing mDrag puts the
        // selected item exactly at the centre.
        mSelected = Math.max(0, Math.min(position, getChildCount() - 1));
        mDrag = 0;
        requestLayout();
    }

    private void fillItems() {
        // Each item gets a fresh view with no convertView. All of them stay attached, including
        // those outside the visible area.
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addView(mAdapter.getView(i, null, this));
        }
        // Reapplies the old index, clamped, so shrinking the data still leaves a valid selection.
        setSelection(mSelected);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cross = 0;
        mItemSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            mItemSize = Math.max(mItemSize, isVertical() ? h : w);
            cross = Math.max(cross, isVertical() ? w : h);
        }
        // 默认显示3个条目
        int along = mItemSize * 3;
        // resolveSize follows the parent's EXACTLY or AT_MOST limits, so three items is only a
        // request. Example: items 40 px tall in vertical mode ask for 120.
        setMeasuredDimension(resolveSize(isVertical() ? cross : along, widthMeasureSpec),
                resolveSize(isVertical() ? along : cross, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int center = (isVertical() ? b - t : r - l) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Worked example: vertical, height 120, mItemSize 40, mSelected 2, mDrag 0 gives
            // centre 60. Item 2 starts at 40 and ends at 80, centred. Item 1 starts at 0 and item
            // 3 at 80. A positive mDrag moves every item toward smaller coordinates.
            int start = center - mItemSize / 2 + (i - mSelected) * mItemSize - mDrag;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (isVertical()) {
                // Children are centred across the axis. Along it they sit at fixed steps of
                // mItemSize, even if one is smaller.
                int x = (r - l - w) / 2;
                child.layout(x, start, x + w, start + h);
            } else {
                int y = (b - t - h) / 2;
                child.layout(start, y, start + w, y + h);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no items or a zero item size, the index arithmetic below would divide by zero, so
        // the touch is not consumed.
        if (getChildCount() == 0 || mItemSize == 0) {
            return false;
        }
        float p = isVertical() ? ev.getY() : ev.getX();
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        mVelocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDown = mLast = p;
                // Stops a scrolling parent from taking over the gesture once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int max = (getChildCount() - 1) * mItemSize;
                // The absolute scroll offset is clamped to 0..(count-1)*mItemSize, and mDrag is
                // then expressed relative to the selection. Example: 5 items of 40 px, selected 0,
                // finger moves 30 px toward smaller coordinates, giving offset 30 and mDrag 30.
                // Nothing can go past 160.
                int offset = Math.max(0, Math.min(mSelected * mItemSize + mDrag + (int) (mLast - p), max));
                mDrag = offset - mSelected * mItemSize;
                mLast = p;
                // The new mDrag takes effect through the onLayout pass that requestLayout
                // triggers.
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target;
                if (Math.abs(p - mDown) < mTouchSlop) {
                    int along = isVertical() ? getHeight() : getWidth();
                    // A tap selects the item under the finger. Example: height 120, item 40,
                    // selected 2, tap at y 100 gives round((100-60)/40) = 1, so target 3.
                    target = mSelected + Math.round((p - along / 2f) / mItemSize);
                } else {
                    mVelocity.computeCurrentVelocity(1000);
                    float v = isVertical() ? mVelocity.getYVelocity() : mVelocity.getXVelocity();
                    // The offset at release is moved against the velocity in pixels per second,
                    // scaled by 0.15, then rounded to the nearest index. Example: selected 2, item
                    // 40, mDrag 10, velocity -400 gives (80+10+60)/40 = 3.75, so 4.
                    target = Math.round((mSelected * mItemSize + mDrag - v * 0.15f) / mItemSize);
                }
                // The tracker is released after every gesture and obtained again on the next
                // touch.
                mVelocity.recycle();
                mVelocity = null;
                // setSelection clamps targets beyond either end and clears mDrag, so the view
                // jumps straight to the slot with no animation.
                setSelection(target);
                playSoundEffect(SoundEffectConstants.CLICK);
                if (mEndFlingListener != null) {
                    mEndFlingListener.onEndFling(this);
                }
                break;
        }
        return true;
    }
}
