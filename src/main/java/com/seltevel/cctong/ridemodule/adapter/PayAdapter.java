/*
 * Lists payment methods, each with an icon, a title, a description and a checkbox, as a
 * single-choice list. Rows are recycled through a ViewHolder kept in the view's tag, and setValues
 * binds the item at the given position. A checkbox tap rewrites the selection flags in the list
 * passed in and calls notifyDataSetChanged, so every row is rebound from the new flags.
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
import com.seltevel.cctong.ridemodule.entity.PayClass;

import java.util.List;

public class PayAdapter extends BaseObjectAdapter {

    private List<PayClass> mDatas;

    public PayAdapter(BaseApplication app,
                      Context ct, List<? extends Object> datas) {
        super(app, ct, datas);
        // The cast lets the click handler change the flags in place; elements that are not
        // PayClass only fail when read as one.
        mDatas = (List<PayClass>) datas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_payment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setValues(position);
        return convertView;
    }

    private class ViewHolder {
        TextView pay_content,title;
        ImageView img_select,iv;

        public ViewHolder(View view) {
            pay_content = (TextView) view.findViewById(R.id.pay_content);
            img_select = (ImageView) view.findViewById(R.id.img_select);
            iv= (ImageView) view.findViewById(R.id.title_iv);
            title= (TextView) view.findViewById(R.id.pay_title);
        }

        public void setValues(final int position) {
            PayClass payClass = (PayClass) getItem(position);
            pay_content.setText(payClass.getContent());
            // getImageView supplies a drawable resource id, used as the icon's background.
            iv.setBackgroundResource(payClass.getImageView());
            title.setText(payClass.getTitle());
            // Each branch sets the image explicitly so a reused row never keeps the checkbox state
            // of the item it showed before.
            if (!payClass.getIsSelect()) {
                img_select.setBackgroundResource(R.mipmap.iv_checkbox_off);
            } else {
                img_select.setBackgroundResource(R.mipmap.iv_checkbox_no);
            }

            // The listener is replaced on every bind, keeping the captured position in step with
            // the item currently shown in this row.
            img_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing an unchecked item checks it and clears all others, e.g. tapping row
                    // 0 while row 2 is checked leaves only row 0 checked; tapping a checked item
                    // just unchecks it.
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
