/*
 * Lists complaint reasons as a single-choice list. getView reuses row views through a ViewHolder
 * stored in each view's tag, and setValues fills the text and checkbox image from the item at that
 * position. Tapping a checkbox changes selection flags directly in the list passed in, and
 * notifyDataSetChanged then redraws every row from those flags.
 */
package com.seltevel.cctong.ridemodule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.ridemodule.entity.ComplaintsClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Function :投诉内容适配器
 */

public class ComplaintsAdapter extends BaseObjectAdapter {
    private List<ComplaintsClass> mDatas = new ArrayList<>();

    public ComplaintsAdapter(BaseApplication app,
                             Context ct, List<? extends Object> datas) {
        super(app, ct, datas);
        // The unchecked cast lets the click handler call setIsSelect on the caller's list; an
        // element that is not a ComplaintsClass fails only when it is read as one.
        mDatas = (List<ComplaintsClass>) datas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_complaints, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setValues(position);
        return convertView;
    }

    private class ViewHolder {
        TextView complaints_content;
        ImageView img_select;

        public ViewHolder(View convertView) {
            complaints_content = (TextView) convertView.findViewById(R.id.complaints_content);
            img_select = (ImageView) convertView.findViewById(R.id.img_select);
        }

        public void setValues(final int position) {
            ComplaintsClass complaintsClass = (ComplaintsClass) getItem(position);
            complaints_content.setText(complaintsClass.getContent());
            // Both branches set the image because a recycled row still shows the previous item's
            // checkbox.
            if (!complaintsClass.getIsSelect()) {
                img_select.setBackgroundResource(R.mipmap.iv_checkbox_off);
            } else {
                img_select.setBackgroundResource(R.mipmap.iv_checkbox_no);
            }

            // A new listener is attached on each bind, so the captured position matches the item
            // the recycled row now shows.
            img_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With three rows and row 1 checked, tapping row 2 sets it and the loop clears
                    // rows 0 and 1; tapping row 2 again only clears it, leaving nothing checked.
                    if (!mDatas.get(position).getIsSelect()) {
                        mDatas.get(position).setIsSelect(true);
                        for (int i = 0; i < getCount(); i++) {
                            if (i != position) {
                                mDatas.get(i).setIsSelect(false);
                            }
                        }
                    } else {
                        mDatas.get(position).setIsSelect(false);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

}
