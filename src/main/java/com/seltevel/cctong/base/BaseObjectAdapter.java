/*
 * Base for the list adapters: holds the context and item list passed in and answers count, item
 * and id straight from that list, leaving getView to subclasses.
 */
package com.seltevel.cctong.base;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import com.seltevel.cctong.R;

import java.util.List;

/**
 * 描述：列表适配器基类
 */
public abstract class BaseObjectAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<? extends Object> mDatas;

    public BaseObjectAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // An empty list yields zero rows; a null list makes this throw.
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The context must be an Activity or the cast throws, and the transition only affects a
     * startActivity or finish made just before this call.
     */
    public void startSlideRightInAnim() {
        ((Activity) mContext).overridePendingTransition(R.anim.ac_slide_right_in, R.anim.ac_slide_left_out);
    }
}
