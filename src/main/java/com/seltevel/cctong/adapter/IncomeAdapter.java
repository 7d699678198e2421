/*
 * Binds income records to rows of the shared record layout: a fixed trip-income title, the time
 * from TimeUtils and the amount as a plus-signed figure. Rows are recycled through a ViewHolder
 * kept in each row's tag.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.IncomeDetail;
import com.seltevel.cctong.util.TimeUtils;

import java.util.List;

/**
 * Description:收入明细列表适配器
 */
public class IncomeAdapter extends BaseObjectAdapter {

    public IncomeAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a holder; a reused row already has one in its
        // tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_record, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IncomeDetail detail = (IncomeDetail) mDatas.get(position);
        holder.tv_title.setText("行程收入");
        holder.tv_time.setText(TimeUtils.getCurrentTimeMillisecond(detail.getDateTime()));
        // The money is formatted to two decimals with the default locale, so 12.5 shows as
        // "+12.50元" and 3 as "+3.00元".
        holder.tv_amount.setText("+" + String.format("%.2f", detail.getMoney()) + "元");
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_amount;

        public ViewHolder(View view) {
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        }
    }
}
