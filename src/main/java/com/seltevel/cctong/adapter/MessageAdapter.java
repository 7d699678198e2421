/*
 * Binds system messages to list rows, showing title, content and the add time converted by
 * TimeUtils. Each new row is inflated from the message layout and gets a ViewHolder in its tag, so
 * recycled rows reuse the looked-up TextViews.
 */
package com.seltevel.cctong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.base.BaseObjectAdapter;
import com.seltevel.cctong.bean.Message;
import com.seltevel.cctong.util.TimeUtils;

import java.util.List;

/**
 * Description:系统消息列表适配器
 */
public class MessageAdapter extends BaseObjectAdapter {

    public MessageAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With a null root, the layout_ attributes on the row layout's root are not applied as
        // layout params.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every item must be a Message; any other type at this position makes the cast throw.
        Message message = (Message) mDatas.get(position);
        holder.tv_title.setText(message.getTitle());
        holder.tv_content.setText(message.getContent());
        holder.tv_time.setText(TimeUtils.getCurrentTimeMillisecond(message.getAddTime()));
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
