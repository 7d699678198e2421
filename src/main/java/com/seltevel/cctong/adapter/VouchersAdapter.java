/*
 * Turns a list of Voucher objects into rows of a list view. getView inflates item_vouchers_list
 * only when the list offers no row to recycle, and keeps a ViewHolder in the row's tag so the five
 * child views are looked up once per row. On every call it passes the element at that position to
 * the holder, which writes the amount, expiry, type label, usage note and whether the iv_used
 * image shows.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.Voucher;
import com.seltevel.cctong.util.TimeUtils;

import java.util.List;

/**
 * Project:CCtong
 * Package:com.seltevel.cctong.adapter
 * Description:抵用券列表适配器
 */
public class VouchersAdapter extends BaseObjectAdapter {

    /**
     * 构造方法
     */
    public VouchersAdapter(BaseApplication application, Context context, List<? extends Object> data) {
        super(application, context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row; a recycled row already carries the holder in its
        // tag, so the lookups are skipped.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_vouchers_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every element of mDatas must be a Voucher, because it is cast without a check; any other
        // type throws ClassCastException here.
        Voucher item = (Voucher) mDatas.get(position);
        holder.setValues(item);
        return convertView;
    }


    /**
     * Project:CCtong
     * Package:com.seltevel.cctong.adapter
     * Description:抵用券条目ViewHolder
     */
    private class ViewHolder {
        private TextView tv_voucher_style;
        private TextView tv_validity;
        private TextView tv_amount;
        private TextView tv_instructions;
        private ImageView iv_used;

        /**
         * References are found once per inflated row; the layout must hold all five ids with these
         * view types, or a cast fails here or a later setText throws on null.
         */
        public ViewHolder(View convertView) {
            tv_voucher_style = (TextView) convertView.findViewById(R.id.tv_voucher_style);
            tv_validity = (TextView) convertView.findViewById(R.id.tv_validity);
            tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
            tv_instructions = (TextView) convertView.findViewById(R.id.tv_instructions);
            iv_used = (ImageView) convertView.findViewById(R.id.iv_used);
        }

        /**
         * 设置条目内的数据
         */
        public void setValues(Voucher voucher) {
            //设置价格
            tv_amount.setText("￥" + voucher.getMoney());
            //设置有效期
            tv_validity.setText("有效期至：" + TimeUtils.getCurrentTimeMillisecond(voucher.getExpireTime()));
            //设置抵用券样式
            int styleId = voucher.getVouchertype();
            // Codes 0 to 4 each set a label and a usage line; any other code matches no case and
            // leaves both texts unchanged.
            switch (styleId) {
                case 0://快车券
                    tv_voucher_style.setText("快车券");
                    tv_instructions.setText("仅限快车服务使用");
                    break;
                case 1://专车券
                    tv_voucher_style.setText("专车券");
                    tv_instructions.setText("仅限专车服务使用");
                    break;
                case 2://顺风车券
                    tv_voucher_style.setText("顺风车券");
                    tv_instructions.setText("仅限顺风车服务使用");
                    break;
                case 3://代驾券
                    tv_voucher_style.setText("代驾券");
                    tv_instructions.setText("仅限代驾服务使用");
                    break;
                case 4://洗车券
                    tv_voucher_style.setText("洗车券");
                    tv_instructions.setText("仅限洗车服务使用");
                    break;
            }
            // State 0 shows iv_used and state 1 sets it GONE so it takes no space; any other state
            // keeps the visibility the row already had.
            int state = voucher.getState();
            //设置是否使用
            switch (state) {
                case 0:
                    iv_used.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    iv_used.setVisibility(View.GONE);
                    break;
            }
        }

    }
}
