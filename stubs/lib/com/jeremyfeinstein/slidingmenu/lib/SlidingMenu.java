// Stand-in for SlidingMenu's SlidingMenu: holds the menu (behind) and the content (above) and slides the content aside to show the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View mBehind;
    private View mAbove;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private float mFadeDegree;
    private int mBehindOffset;
    private boolean mMenuShowing;
    private float mDownX;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View view) {
        removeView(mAbove);
        mAbove = view;
        addView(view);
    }

    public void setMenu(View view) {
        removeView(mBehind);
        mBehind = view;
        mBehind.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        addView(view, 0);
    }

    public void setMode(int mode) {
        mMode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        mMenuShowing = !mMenuShowing;
        if (mMenuShowing) {
            mBehind.setVisibility(VISIBLE);
            mBehind.setAlpha(1 - mFadeDegree);
            mBehind.animate().alpha(1);
        }
        // The content only slides between fully closed and fully open; unlike the library, it
        // never follows the finger during a drag.
        mAbove.animate().translationX(aboveOffset()).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!mMenuShowing) mBehind.setVisibility(INVISIBLE);
            }
        });
    }

    private float aboveOffset() {
        if (!mMenuShowing) return 0;
        int width = getWidth() - mBehindOffset;
        // Every mode other than LEFT puts the menu on the right, so the library's LEFT_RIGHT mode
        // acts like RIGHT here.
        return mMode == LEFT ? width : -width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mBehind.measure(MeasureSpec.makeMeasureSpec(width - mBehindOffset, MeasureSpec.EXACTLY), h);
        mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = mMode == LEFT ? 0 : mBehindOffset;
        mBehind.layout(left, 0, left + mBehind.getMeasuredWidth(), b - t);
        mAbove.layout(0, 0, r - l, b - t);
        mAbove.setTranslationX(aboveOffset());
    }

    private boolean onAbove(MotionEvent ev) {
        float x = ev.getX() - mAbove.getTranslationX();
        return x >= 0 && x < mAbove.getWidth();
    }

    private boolean dragged(MotionEvent ev) {
        float dx = mMode == LEFT ? ev.getX() - mDownX : mDownX - ev.getX();
        // The library's TOUCHMODE_MARGIN has no counterpart here; any touch mode but FULLSCREEN
        // blocks dragging the menu open.
        return mTouchModeAbove == TOUCHMODE_FULLSCREEN && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // 菜单打开时点内容区关闭菜单；TOUCHMODE_FULLSCREEN 时在内容上横向拖动打开菜单
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) mDownX = ev.getX();
        return mMenuShowing ? onAbove(ev) : ev.getAction() == MotionEvent.ACTION_MOVE && dragged(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenuShowing && !onAbove(ev)) return false;
        if (ev.getAction() == MotionEvent.ACTION_UP && (mMenuShowing || dragged(ev))) toggle();
        return true;
    }
}
