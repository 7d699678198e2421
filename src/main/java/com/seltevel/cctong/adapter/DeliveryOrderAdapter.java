/*
 * Lists delivery orders, one reused row each, showing the add time, status text, pick-up place,
 * goods and an action label. The action appears only for states 1 and 2: state 1 opens the dialer
 * with the order's phone, and state 2 sends a delete request, then removes the order from the
 * adapter's list and redraws when the server answers. Each bind installs a fresh click listener
 * tied to that row's order.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.DeliveryOrder;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.Utils;

import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class DeliveryOrderAdapter extends BaseObjectAdapter{

    public DeliveryOrderAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when no view is offered for reuse; the holder kept in the view's
        // tag spares later lookups.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_order_list_dlivery,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items are cast to DeliveryOrder, so the list must hold only that type.
        DeliveryOrder order = (DeliveryOrder)mDatas.get(position);
        holder.setValues(order);
        return convertView;
    }

    private class ViewHolder{

        private TextView tv_time;
        private TextView tv_statu;
        private TextView tv_address;
        private TextView tv_goods;
        private TextView tv_action;

        public ViewHolder(View view){

            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_statu = (TextView) view.findViewById(R.id.tv_statu);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_goods = (TextView) view.findViewById(R.id.tv_goods);
            tv_action = (TextView) view.findViewById(R.id.tv_action);

        }

        public void setValues(final DeliveryOrder order){

            tv_time.setText(order.getAddTime());
            tv_statu.setText(order.getStateStr());
            // The pick-up place follows a fixed Chinese label; the goods text is shown as the
            // order supplies it.
            tv_address.setText(String.format(Locale.CHINA, "领取地：%s", order.getGetLand()));
            tv_goods.setText(order.getProList());

            tv_action.setText(order.getActionStr());

            // Both branches set the visibility, so a reused row never keeps the action of the
            // order it showed before.
            if (order.getState() == 1 || order.getState() == 2) {
                tv_action.setVisibility(View.VISIBLE);
            } else {
                tv_action.setVisibility(View.GONE);
            }

            // A new listener per bind captures this order, so a reused row acts on the order now
            // shown; the state is read again at click time.
            tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order.getState() == 1) {

                        //  联系送货司机
                        String number = order.getPhone();

                        // Nothing happens for an empty or missing number; otherwise the dialer
                        // opens with it filled in.
                        if (!"".equals(number) && number != null) {

                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));

                            mContext.startActivity(intent);
                            startSlideRightInAnim();
                        }
                    } else if (order.getState() == 2) {
                        delOrder(order);
                    }
                }
            });
        }
    }

    /**
     * Shared by all rows: on success the order leaves mDatas and the list redraws, on failure only
     * the error text is shown and the row stays.
     */
    private void delOrder(final DeliveryOrder order) {

        RequestManager.deliveryOrderDel(order.getOrderId(), 0,new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData response) {
                Utils.showToast(mContext, response.getMessage());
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
