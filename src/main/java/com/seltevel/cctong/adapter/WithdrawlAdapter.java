/*
 * Binds withdrawal records to the shared record layout: the title names the review state, the time
 * comes from TimeUtils and the amount shows a minus sign and two decimals. Rows are recycled via a
 * ViewHolder held in each row's tag.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.WithdrawalRecord;
import com.seltevel.cctong.util.TimeUtils;

import java.util.List;

/**
 * Description:提现记录列表适配器
 */
public class WithdrawlAdapter extends BaseObjectAdapter {

    public WithdrawlAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row reuses the one in its
        // tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_record, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WithdrawalRecord record = (WithdrawalRecord) mDatas.get(position);
        // 提现状态：0 审核中，1 已到账，2 未通过
        switch (record.getState()) {
            case 0:
                holder.tv_title.setText("提现(审核中)");
                break;
            case 1:
                holder.tv_title.setText("提现(已到账)");
                break;
            case 2:
                holder.tv_title.setText("提现(未通过)");
                break;
            // Any state outside 0 to 2 falls back to the bare title with no status in brackets, so
            // a state of 3 shows only "提现".
            default:
                holder.tv_title.setText("提现");
                break;
        }
        holder.tv_time.setText(TimeUtils.getCurrentTimeMillisecond(record.getApplyTime()));
        // The minus sign is added as text in front of the formatted value, so a stored 20 shows as
        // "-20.00元"; formatting uses the default locale.
        holder.tv_amount.setText("-" + String.format("%.2f", record.getMoney()) + "元");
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
