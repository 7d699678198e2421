/*
 * Shows a message center with two tabs, platform announcements and system messages, swapping the
 * matching fragment into one container. Each tab click recolours the two labels with setNavBg and
 * reuses the fragment already registered under the tab's tag, or creates one. It then replaces the
 * container's content in a transaction added to the back stack.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.fragment.AnnouncementFragment;
import com.seltevel.cctong.fragment.SystemMsgFragment;
import com.seltevel.cctong.util.ViewID;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity {
    @ViewID(id = R.id.tv_announcement)
    private TextView tv_announcement;//平台公告.
    @ViewID(id = R.id.tv_system_msg)
    private TextView tv_system_msg;//系统消息
    private static final String TAG_ANNOUNCEMENT = "announcement";//平台公告.
    private static final String TAG_SYSTEM_MSG = "system_msg";//系统消息
    /**
     * Id of the layout container that both fragments are placed into.
     */
    private static final int CONTAINER = R.id.navigate_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("消息中心", R.mipmap.back_btn, null);
        // Opens the announcement tab when the screen starts, so the container has content right
        // after init.
        navigateToAnnouncement();//默认跳转平台公告
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_announcement.setOnClickListener(this);
        tv_system_msg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_announcement://平台公告
                navigateToAnnouncement();
                break;
            case R.id.tv_system_msg://系统信息
                navigateToSystemMsg();
                break;
        }
    }

    /**
     * 平台公告
     */
    private void navigateToAnnouncement() {
        setNavBg(0);
        String tag = TAG_ANNOUNCEMENT;
        FragmentManager fm = getSupportFragmentManager();
        // Looks up an existing instance by tag so the tab reuses it instead of creating a
        // duplicate.
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new AnnouncementFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 系统信息
     */
    private void navigateToSystemMsg() {
        setNavBg(1);
        String tag = TAG_SYSTEM_MSG;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new SystemMsgFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 替换操作
     *
     * @param fm
     * @param fragment
     * @param tag
     */
    private void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(CONTAINER, fragment, tag);
        // Each switch becomes a back-stack entry, so the Back key undoes switches one at a time,
        // including the first one made in init.
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * 设置导航栏背景
     */
    private void setNavBg(int position) {
        // Both labels are reset to grey first, then only the selected position is highlighted; a
        // position other than 0 or 1 leaves both grey.
        tv_announcement.setTextColor(getResources().getColor(R.color.color_txt_9));
        tv_system_msg.setTextColor(getResources().getColor(R.color.color_txt_9));
        switch (position) {
            case 0:
                tv_announcement.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
            case 1:
                tv_system_msg.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
        }
    }
}
