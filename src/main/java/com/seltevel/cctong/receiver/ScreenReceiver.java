/*
 * Listens for a broadcast and, if a running task has both its top and base activity in the app's
 * package while CoreService's connection channel is inactive, posts ReConnectNetty on EventBus.
 */
package com.seltevel.cctong.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.seltevel.cctong.eventbus.ReConnectNetty;
import com.seltevel.cctong.netty.CoreService;

import io.netty.buffer.ByteBuf;
import io.reactivex.netty.channel.ObservableConnection;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 屏幕解锁监听器,解锁后检测netty连接
 */

public class ScreenReceiver extends BroadcastReceiver {
    private static final String MY_PKG_NAME = "com.seltevel.cctong";
    /**
     * Instance field, not reset inside onReceive, so once it is true it stays true for later
     * broadcasts handled by the same receiver.
     */
    private boolean isAppRunning = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("receiver","解锁");
        ObservableConnection<ByteBuf, ByteBuf> mConnection = CoreService.mConnection;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Examines at most 100 running tasks; the loop stops at the first matching task.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) && info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                break;
            }
        }
        if(isAppRunning&&!mConnection.getChannel().isActive()){//进程在运行 检测Netty连接
            Log.e("receiver","Netty重连");
            EventBus.getDefault().post(new ReConnectNetty());
        }
    }
}
