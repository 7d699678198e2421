/*
 * Clips the image to a rounded rectangle the size of the view, with the corner radius taken from
 * getRadius so a subclass can change the shape.
 */
package com.seltevel.cctong.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片(头像)
 */
public class RoundedImageView extends ImageView {

    private final Path path = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 圆角半径, 子类可改为圆形
     */
    protected float getRadius(int w, int h) {
        // 8 dp in pixels, e.g. 16px at density 2; w and h are ignored here, so an override can
        // return half the smaller side for a circle.
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        float r = getRadius(getWidth(), getHeight());
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn on this canvas after the
        // view.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
