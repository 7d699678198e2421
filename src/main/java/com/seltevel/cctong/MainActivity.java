/*
 * The app's main screen pairs a left sliding menu with a content area, each filled by a fragment
 * that other code can fetch by tag. onCreate configures the menu, installs both fragments, loads
 * the signed-in user's profile into GlobalData when a user id is stored, and subscribes to
 * EventBus. An offline notice from the server clears the stored login data and shows a dialog.
 * Back first closes an open menu; otherwise it must be pressed twice within two seconds to finish,
 * with appExit shared between onKeyDown and a handler that resets it.
 */
package com.seltevel.cctong;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.seltevel.cctong.dialog.MessageDialog;
import com.seltevel.cctong.fragment.ContentFragment;
import com.seltevel.cctong.fragment.MenuLeftFragment;
import com.seltevel.cctong.netty.nettybean.OfflineNotice;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Description：MainActivity
 */
public class MainActivity extends SlidingFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Public and static, so it is reachable without an instance; it holds the menu of the most
     * recently created MainActivity and is null before the first onCreate.
     */
    public static SlidingMenu slidingMenu;
    private static final String FRAGMENT_LEFT_MENU = "fragment_left_menu";
    private static final String FRAGMENT_CONTENT = "fragment_content";
    /**
     * True only during the two seconds after a first Back press; message 0 on the handler sets it
     * back to false.
     */
    private boolean appExit = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout calls.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        //设置左边页面
        setBehindContentView(R.layout.left_menu);
        slidingMenu = getSlidingMenu();

        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        //设置淡入淡出的效果，为0表示全出现和全隐藏
        slidingMenu.setFadeDegree(0.5f);
        //设置拖拽模式，不可通过拖拽拉出菜单
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        //获得屏幕的宽度
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // This is how much of the content stays visible while the menu is open: on a
        // 1080-pixel-wide screen, 1080 * 2 / 7 = 308 pixels after integer division.
        slidingMenu.setBehindOffset(width * 2 / 7);
        //初始化
        initFragment();
        // Profile loading runs only when a non-empty user id is stored.
        String userId = GlobalData.getInstance().getUserId();
        if (!"".equals(userId) && userId != null) {
            // 获取个人信息
            getPersonInfo(userId);
        }
        // Registered here and unregistered in onDestroy, so offline notices arrive only while this
        // activity exists.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取个人信息
     *
     * @param userId
     */
    private void getPersonInfo(String userId) {
        RequestManager.getUserInfo(userId, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // With org.json's opt methods, a missing field becomes NaN for balance, an empty
                // string for text fields and 0 for isTriver, so a partial response still yields a
                // value for every key.
                JSONObject object = resultData.getJsonObject();
                double balance = object.optDouble("balance");
                String headUrl = object.optString("headUrl");
                String phone = object.optString("phone");
                String onlinestate = object.optString("onlinestate");
                String nickname = object.optString("nickname");
                String sex = object.optString("sex");
                String autograph = object.optString("autograph");
                String role = object.optString("role");
                String isauth = object.optString("isauth");
                String income = object.optString("income");
                String userId = object.optString("userId");
                String username = object.optString("username");
                int isTriver = object.optInt("isTriver");
                String platPhone = object.optString("platPhone");
                savePersonInfo(balance, headUrl, phone, onlinestate, nickname, sex, autograph, role, isauth, income, userId, username, isTriver, platPhone);
            }

            @Override
            public void onResult() {
                super.onResult();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(MainActivity.this, e);
            }
        });
    }

    private void savePersonInfo(double balance,
                                String headUrl,
                                String phone,
                                String onlinestate,
                                String nickname,
                                String sex,
                                String autograph,
                                String role,
                                String isauth,
                                String income,
                                String userId,
                                String username,
                                int isTriver,
                                String platPhone) {
        // The map keys mirror the JSON field names read in getPersonInfo and are handed to
        // GlobalData as one login record; offlineNotice passes null to the same method.
        Map<String, Object> map = new HashMap<>();
        map.put("balance", balance);
        map.put("headUrl", headUrl);
        map.put("phone", phone);
        map.put("onlinestate", onlinestate);
        map.put("nickname", nickname);
        map.put("sex", sex);
        map.put("autograph", autograph);
        map.put("role", role);
        map.put("isauth", isauth);
        map.put("income", income);
        map.put("userId", userId);
        map.put("username", username);
        map.put("isTriver", isTriver);
        map.put("platPhone", platPhone);
        GlobalData.getInstance().saveLoginMessage(map);
    }


    /**
     * Both fragments are added under fixed tags so getLeftMenuFragment and getContentFragment can
     * find them later.
     */
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_left_menu, new MenuLeftFragment(), FRAGMENT_LEFT_MENU);
        transaction.replace(R.id.fl_content, new ContentFragment(), FRAGMENT_CONTENT);
        // commit only schedules the transaction, so the tag lookups below can return null until
        // the fragment manager has executed it.
        transaction.commit();
    }

    /**
     * 获取侧边栏Fragment
     *
     * @return
     */
    public MenuLeftFragment getLeftMenuFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The cast relies on initFragment having put a MenuLeftFragment under this tag.
        return (MenuLeftFragment) fm.findFragmentByTag(FRAGMENT_LEFT_MENU);
    }

    /**
     * 获取主页面Fragment
     *
     * @return
     */
    public ContentFragment getContentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        return (ContentFragment) fm.findFragmentByTag(FRAGMENT_CONTENT);
    }

    /**
     * 从服务器端接受到下线通知
     *
     * @param offlineNotice
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void offlineNotice(OfflineNotice offlineNotice) {
        // ThreadMode.MAIN delivers this event on the UI thread, which showing the dialog requires.
        // The user id, phone and login record are cleared before the dialog appears, so they stay
        // cleared even if the dialog is never confirmed.
        GlobalData.getInstance().saveUserId("");
        GlobalData.getInstance().savePhone("");
        GlobalData.getInstance().saveLoginMessage(null);
        // The dialog has only a confirm button labelled 确定, and cancelOnClick below does nothing.
        final MessageDialog messageDialog = new MessageDialog("下线通知", offlineNotice.getMessage(), null, "确定", null);
        messageDialog.show(getSupportFragmentManager(), "MessageDialog");
        messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override
            public void confirmOnClick() {
                messageDialog.dismiss();
            }

            @Override
            public void cancelOnClick() {

            }
        });
    }

    //两次点击退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false when Back only closes the menu, becomes true when Back goes through the
        // double-press logic, and otherwise takes the superclass result.
        boolean flag = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //如果slidingMenu是打开的话，按返回键的时候就先关闭SlidingMenu
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
            } else {
                // Example: Back at t=0 sets appExit and schedules message 0 for t=2000 ms; a
                // second Back at t=1500 finishes the activity, while one at t=2500 finds appExit
                // reset and shows the toast again.
                if (appExit == true) {
                    this.finish();
                } else {
                    appExit = true;
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
                flag = true;
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 处理两次点击退出
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled; onKeyDown sends it to end the two-second exit window.
            switch (msg.what) {
                case 0:
                    appExit = false;
                    break;
            }
        }

    };
}
