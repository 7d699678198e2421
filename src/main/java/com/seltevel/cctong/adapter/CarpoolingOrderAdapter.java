/*
 * Shows carpool orders in a list, one reused row per order, with its add time, start and end
 * address, departure day and time with seat count, a status text and one action label. What the
 * action does depends on the order's state: state 1 opens the dialer with the order's phone, state
 * 2 opens the order detail screen, and state 3 asks the server to delete the order, then drops it
 * from the shared list and redraws. Rows whose state is 0 or below hide the action.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.CarpoolingOrderDetailActivity;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.CarpoolingOrder;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.TimeUtils;
import com.seltevel.cctong.util.Utils;

import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class CarpoolingOrderAdapter extends BaseObjectAdapter{

    public CarpoolingOrderAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when none is offered for reuse; its holder rides in the
        // view's tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_order_list_carpooling,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items are cast to CarpoolingOrder, so the list given to the constructor must hold only
        // that type.
        CarpoolingOrder order = (CarpoolingOrder)mDatas.get(position);
        holder.setValues(order);
        return convertView;
    }

    private class ViewHolder implements View.OnClickListener{

        private TextView tv_order_time;
        private TextView tv_statu;
        private TextView tv_start_location;
        private TextView tv_end_location;
        private TextView tv_time;
        private TextView tv_action;

        /**
         * The order last bound to this row; onClick and delOrder read it, and setValues replaces
         * it on every bind, so a reused row acts on the order it now shows.
         */
        private CarpoolingOrder order;

        public ViewHolder(View view){

            tv_order_time=(TextView) view.findViewById(R.id.tv_order_time);
            tv_statu=(TextView) view.findViewById(R.id.tv_statu);
            tv_time=(TextView) view.findViewById(R.id.tv_time);
            tv_start_location =(TextView) view.findViewById(R.id.tv_start_location);
            tv_end_location =(TextView) view.findViewById(R.id.tv_end_location);
            tv_action =(TextView) view.findViewById(R.id.tv_action);
        }

        public void setValues(CarpoolingOrder order){

            this.order = order;

            tv_order_time.setText(TimeUtils.getCurrentTimeMillisecond(order.getAddTime()));
            tv_start_location.setText(order.getStartaddress());
            tv_end_location.setText(order.getEndaddress());


            String timeDDMM = TimeUtils.getTimeDDMMAfterToday(order.getStartTime(),order.getCurmilli());
            int hour = TimeUtils.getTimeHour(order.getStartTime());
            int minute = TimeUtils.getTimeMinute(order.getStartTime());
            // Locale.CHINA fixes the number formatting; hour 8, minute 5 and a count of 3 give
            // "08:05 3人" after the day text.
            String time = String.format(Locale.CHINA, "%s %02d:%02d %d人", timeDDMM, hour, minute, order.getStartNum());
            tv_time.setText(time);

            tv_statu.setText(order.getStatuStr());

            tv_action.setText(order.getActionStr());
            // The holder itself is the listener, so setting it again on each bind changes nothing;
            // which action runs is decided at click time from the stored order.
            tv_action.setOnClickListener(this);

            // Any positive state shows the action, but only states 1, 2 and 3 have a click branch;
            // another positive state shows the label and a click does nothing.
            tv_action.setVisibility(order.getState() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {

            if (order.getState() == 1) {
                //  联系送客司机
                String phoneNumber = order.getPhone();
                // An empty or missing phone number makes the click do nothing; otherwise the
                // dialer opens with the number filled in, without placing the call.
                if (!"".equals(phoneNumber) && phoneNumber != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    mContext.startActivity(intent);
                    startSlideRightInAnim();
                }
            } else if (order.getState() == 2) {
                //  查看详情
                mContext.startActivity(new Intent(mContext, CarpoolingOrderDetailActivity.class).putExtra("orderId", order.getOrderId()));
            } else if(order.getState() == 3) {
                //  删除拼车订单
                delOrder();
            }

        }

        private void delOrder() {

            RequestManager.carpoolingOrderDel(order.getOrderId(), 0, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData response) {
                    Utils.showToast(mContext, response.getMessage());

                    // The order leaves the shared list only after the server answers, so a failed
                    // request keeps the row and shows the error text.
                    mDatas.remove(order);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(Call request, String errorMsg) {
                    super.onError(request, errorMsg);
                    Utils.showToast(mContext, errorMsg);
                }
            });
        }
    }
}
