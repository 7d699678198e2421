/*
 * Binds a list of locations to rows that show each area name and mark selected ones with a
 * highlight background and text color.
 */
package com.seltevel.cctong.adapter;

import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseRecyclerAdapter;
import com.seltevel.cctong.base.ViewHolder;
import com.seltevel.cctong.bean.Location;

import java.util.List;

public class LocationAdapter extends BaseRecyclerAdapter<Location> {

    public LocationAdapter(List<Location> mData) {
        super(mData, R.layout.item_select_location);
    }

    @Override
    public void onBind(int position, Location data, ViewHolder holder) {

        // RecyclerView will not put this row back in its pool for reuse, so its view is never
        // handed to another item.
        holder.setIsRecyclable(false);

        holder.setText(R.id.tv_location, data.getAreaname());

        // Both branches set the background and the text color, so each bind decides the whole look
        // from isSelect alone.
        if (data.isSelect()) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_address_press));
            TextView tv_location = (TextView) holder.bind(R.id.tv_location);
            tv_location.setTextColor(mContext.getResources().getColor(R.color.color_button_default));
        } else {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.color_txt_white));
            TextView tv_location = (TextView) holder.bind(R.id.tv_location);
            tv_location.setTextColor(mContext.getResources().getColor(R.color.color_txt_7));

        }
    }
}
