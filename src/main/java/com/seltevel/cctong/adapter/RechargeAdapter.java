/*
 * Binds recharge records to the shared record layout with a fixed title, the apply time as stored
 * and a plus-signed amount. Unlike the income and withdrawal adapters, no TimeUtils call or
 * decimal formatting is done here.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.RechargeRecord;

import java.util.List;

/**
 * Description:充值记录列表适配器
 */
public class RechargeAdapter extends BaseObjectAdapter {

    public RechargeAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only a fresh row is inflated and given a holder; a recycled row reuses the one in
            // its tag.
            convertView = View.inflate(parent.getContext(), R.layout.item_record, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeRecord record = (RechargeRecord) mDatas.get(position);
        holder.tv_title.setText("充值");
        // applyTime 已在列表页格式化
        holder.tv_time.setText(record.getApplyTime());
        // Money is an int, so it is joined as a whole number with no decimals: 50 shows as "+50元".
        holder.tv_amount.setText("+" + record.getMoney() + "元");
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
