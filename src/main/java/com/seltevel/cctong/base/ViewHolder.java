/*
 * RecyclerView holder that looks up child views by id on demand, with a shortcut for setting text.
 */
package com.seltevel.cctong.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View bind(int viewId) {
        return itemView.findViewById(viewId);
    }

    /**
     * The id must name a TextView inside the row, or the cast or a null view throws.
     */
    public void setText(int viewId, String text) {
        ((TextView) bind(viewId)).setText(text);
    }
}
