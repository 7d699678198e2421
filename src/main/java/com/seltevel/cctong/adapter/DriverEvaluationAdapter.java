/*
 * Fills each row of a driver rating list from a DriverEvaluation: its score as stars, its text and
 * its time through TimeUtils. Rows are inflated once and reused, with a ViewHolder kept in the
 * row's tag so later binds skip the view lookups.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.DriverEvaluation;
import com.seltevel.cctong.util.TimeUtils;

import java.util.List;

/**
 * Description:司机评价列表适配器
 */
public class DriverEvaluationAdapter extends BaseObjectAdapter {

    public DriverEvaluationAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder stored in the tag. A recycled row must already carry that holder, or the cast in
        // the else branch fails.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_driver_evaluation, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every item at this adapter's positions must be a DriverEvaluation, otherwise the cast
        // throws ClassCastException.
        DriverEvaluation evaluation = (DriverEvaluation) mDatas.get(position);
        holder.rb_score.setRating(evaluation.getScore());
        holder.tv_content.setText(evaluation.getConten());
        holder.tv_time.setText(TimeUtils.getCurrentTimeMillisecond(evaluation.getAddTime()));
        return convertView;
    }

    private class ViewHolder {
        private RatingBar rb_score;
        private TextView tv_content;
        private TextView tv_time;

        public ViewHolder(View view) {
            rb_score = (RatingBar) view.findViewById(R.id.rb_score);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
