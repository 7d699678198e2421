/*
 * Lists score records, one reused row each, showing the reason for the score, the points gained
 * and when they were added. The adapter only displays the records; its rows have no actions.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.ScoreDetail;
import com.seltevel.cctong.util.TimeUtils;

import java.util.List;

public class ScoreDetailAdapter extends BaseObjectAdapter {

    public ScoreDetailAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is offered for reuse; the holder in the view's tag
        // keeps its three text views.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_score_list,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items are cast to ScoreDetail, so the list must hold only that type.
        ScoreDetail record = (ScoreDetail)mDatas.get(position);
        holder.setValues(record);
        return convertView;
    }

    private class ViewHolder{

        private TextView tv_voucher_style;
        private TextView tv_validity;
        private TextView tv_amount;

        public ViewHolder(View view){

            tv_voucher_style=(TextView) view.findViewById(R.id.tv_voucher_style);
            tv_validity=(TextView) view.findViewById(R.id.tv_validity);
            tv_amount=(TextView) view.findViewById(R.id.tv_amount);

        }

        public void setValues(ScoreDetail record){

            tv_voucher_style.setText(record.getReason());
            // The score is shown after a plus sign and before the 分 unit, so a score of 10 reads
            // "+10分".
            tv_amount.setText("+"+record.getScore()+"分");
            // The add time goes through TimeUtils.getCurrentTimeMillisecond before display, as in
            // the order lists.
            tv_validity.setText(TimeUtils.getCurrentTimeMillisecond(record.getAddTime()));
        }
    }

}
