/*
 * Lists the user's orders of several types, one reused row each, with add time, start and end
 * address, a status label and up to three action labels: cancel, pay and delete. The order's state
 * picks the label and which action shows; each action reads its order from the tag the current
 * bind put on that view. Pay opens a detail screen with the order's id and type, delete asks the
 * server to remove the order and then drops it from the list, and cancel first fetches the order's
 * details, then calls the cancel request that matches the order type.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.OrderDetail2Activity;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.Order;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.TimeUtils;
import com.seltevel.cctong.util.Utils;

import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class OrderAdpter extends BaseObjectAdapter {

    public OrderAdpter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is built, and its listeners set, only when a new row is inflated; recycled rows
        // reuse both.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_order_list,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items are cast to Order, so the list must hold only that type.
        Order data = (Order)mDatas.get(position);
        holder.setValues(data);
        return convertView;
    }

    private class ViewHolder implements View.OnClickListener{

        private TextView tv_time;
        private TextView tv_statu;
        private TextView tv_start_location;
        private TextView tv_end_location;

        private TextView tv_delete;
        private TextView tv_cancel;
        private TextView tv_pay;

        public ViewHolder(View view){
            tv_time=(TextView) view.findViewById(R.id.tv_time);
            tv_statu=(TextView) view.findViewById(R.id.tv_statu);
            tv_start_location=(TextView) view.findViewById(R.id.tv_start_location);
            tv_end_location=(TextView) view.findViewById(R.id.tv_end_location);

            tv_delete=(TextView) view.findViewById(R.id.tv_delete);
            tv_cancel=(TextView) view.findViewById(R.id.tv_cancel);
            tv_pay=(TextView) view.findViewById(R.id.tv_pay);

            // The listeners are set once per row view; the order they act on comes from the tags,
            // refreshed in setValues.
            tv_delete.setOnClickListener(this);
            tv_cancel.setOnClickListener(this);
            tv_pay.setOnClickListener(this);
        }

        public void setValues(Order data){

            tv_time.setText(TimeUtils.getCurrentTimeMillisecond(data.getAddTime()));
            tv_start_location.setText(data.getStartAdd());
            tv_end_location.setText(data.getEndAdd());

            // The tags are refreshed on every bind; otherwise a reused row would pay for, cancel
            // or delete the order it showed before.
            tv_delete.setTag(data);
            tv_cancel.setTag(data);
            tv_pay.setTag(data);

            // States map to labels and buttons like this: 0 to 2 show cancel, 3 shows none, 4 and
            // 5 show pay, 6 to 8 show delete; 1 and 2 share a label, as do 4 and 5. A state
            // outside 0 to 8 changes neither the label nor the buttons, so the row keeps what its
            // previous bind set.
            int state = data.getState();
            int orderType = Utils.toInt(data.getOrderType());
            if (state == 0) {//发布中
                tv_statu.setText("发布中");
                tv_cancel.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
            }else if (1 == state){//待出行
                tv_statu.setText("待出行");
                tv_cancel.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
            } else if (2 == state){//待出行
                tv_statu.setText("待出行");
                tv_cancel.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
            } else if (3 == state){//出行中
                tv_statu.setText("出行中");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
            } else if (4 == state){//待支付
                tv_statu.setText("待支付");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
            } else if (5 == state){//待支付
                tv_statu.setText("待支付");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
            } else if (6 == state){//待评价
                tv_statu.setText("待评价");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);
            } else if (7 == state){//已完成
                tv_statu.setText("已完成");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);
            } else if (8 == state){//已取消
                tv_statu.setText("已取消");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_delete:
                    deleteOrder();
                    break;
                case R.id.tv_cancel:
                    cancelOrder();
                    break;
                case R.id.tv_pay:

                    // The order comes from the tag set on this label in setValues; the detail
                    // screen gets both its id and its type.
                    final Order data = (Order)tv_pay.getTag();

                    mContext.startActivity(new Intent(mContext, OrderDetail2Activity.class).putExtra("orderId",data.getOrderId()).putExtra("orderType",data.getOrderType()));

                    startSlideRightInAnim();

                    break;
            }
        }

        /*
        取消订单
         */
        private void cancelOrder() {
            // A cancel request takes the order number, which the list rows do not carry, so it is
            // read from the order's details first. Each order type is cancelled at its own
            // address, as the screen that placed it does.
            final Order data = (Order)tv_cancel.getTag();
            // One callback serves every cancel address, so each order type reports the result and
            // updates the row in the same way.
            final HttpUtils.ResultCallback<ResultData> callback = new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData response) {
                    Utils.showToast(mContext,response.getMessage());
                    // Once the server confirms, the row shows the order as cancelled (state 8).
                    data.setState(8);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(Call request, String errorMsg) {
                    super.onError(request, errorMsg);
                    Utils.showToast(mContext,errorMsg);
                }
            };
            // The id is turned into text for the details request, which also takes the order type
            // as the order carries it.
            RequestManager.getOrderDetails(data.getOrderId() + "", data.getOrderType(), new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData response) {
                    JSONObject detail = response.getJsonObject();
                    // The order number comes from the details answer; for type 0 the otype value
                    // is read too, and optInt gives 0 when it is missing.
                    String orderNum = detail.optString("ordernum");
                    // The type text is turned into a number to choose the address: "2" becomes 2
                    // and goes to expertCancelOrder, while 1, 3 or any other unlisted type falls
                    // to cancelOrder.
                    switch (Utils.toInt(data.getOrderType())) {
                        case 0://快车
                            RequestManager.cancel(0, orderNum, detail.optInt("otype"), callback);
                            break;
                        case 2://专车
                            RequestManager.expertCancelOrder(0, orderNum, callback);
                            break;
                        case 4://洗车
                            RequestManager.washCancel(0, orderNum, callback);
                            break;
                        default://代驾
                            RequestManager.cancelOrder(0, orderNum, callback);
                            break;
                    }
                }

                @Override
                public void onError(Call request, String errorMsg) {
                    super.onError(request, errorMsg);
                    Utils.showToast(mContext,errorMsg);
                }
            });
        }

        /*
        删除订单
         */
        private void deleteOrder() {
            // The order comes from the delete label's tag; its type is turned into a number for
            // the request.
            final Order data = (Order)tv_delete.getTag();
            int orderId = data.getOrderId();
            int orderType = Utils.toInt(data.getOrderType());
            RequestManager.deleteOrder(orderId, orderType, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData response) {

                    Utils.showToast(mContext,response.getMessage());

                    // The order leaves the adapter's list only after the server answers, so on
                    // failure the row stays and only the error text is shown.
                    mDatas.remove(data);
                    notifyDataSetChanged();

                }

                @Override
                public void onError(Call request, String errorMsg) {
                    super.onError(request, errorMsg);
                    Utils.showToast(mContext,errorMsg);
                }

                // onResult only calls the parent; deletes open no progress dialog, so there is
                // nothing to close.
                @Override
                public void onResult() {
                    super.onResult();
                }
            });
        }

    }


}
