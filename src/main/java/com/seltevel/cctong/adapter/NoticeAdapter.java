/*
 * Binds notices to rows that reuse the message layout, coloring titles by read state and storing
 * each notice's id and content address as view tags. Because the tags and color are rewritten on
 * every bind, a recycled row always carries the current notice's values rather than the previous
 * one's.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.Notice;
import com.seltevel.cctong.util.TimeUtils;

import java.util.List;

/**
 * Description:公告列表适配器
 */
public class NoticeAdapter extends BaseObjectAdapter {

    public NoticeAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notice notice = (Notice) mDatas.get(position);
        // 点击条目时从tag取公告id和内容地址
        holder.tv_title.setTag(notice.getId());
        holder.tv_content.setTag(notice.getContenturl());
        holder.tv_title.setText(notice.getTitle());
        // 未读(isRead 0)黑色，已读灰色
        holder.tv_title.setTextColor(notice.getIsRead() == 0 ? Color.BLACK : Color.GRAY);
        holder.tv_content.setText(notice.getMark());
        holder.tv_time.setText(TimeUtils.getCurrentTimeMillisecond(notice.getAddTime()));
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_time;

        public ViewHolder(View view) {
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
