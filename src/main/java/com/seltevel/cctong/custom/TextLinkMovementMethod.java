/*
 * Handles touches on a TextView. On finger release it runs the ClickableSpan under the touch
 * point, and if there is none it calls the registered TextClickedListener.
 */
package com.seltevel.cctong.custom;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 点击链接部分执行链接, 点击其余文字回调 onTextClicked
 */
public class TextLinkMovementMethod extends LinkMovementMethod {

    private TextClickedListener listener;

    public interface TextClickedListener {
        void onTextClicked();
    }

    public void setOnTextClickListener(TextClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Every other action is consumed here, and LinkMovementMethod's own handling is never
        // called.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Converts the touch to layout coordinates by subtracting padding and adding scroll, then
        // maps it to a line and a character offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length > 0) {
            // When spans overlap at that offset, only the first one returned is fired.
            links[0].onClick(widget);
        } else if (listener != null) {
            listener.onTextClicked();
        }
        return true;
    }
}
