/*
 * Drives the main screen's special car and car wash tabs under Robolectric against a StubServer,
 * from tab choice through order, driver or washer events, payment, cancelling and restore after a
 * restart. Each test calls main first: it logs a phone in, stores the user in GlobalData and
 * starts MainActivity. The helpers tab, destination or washProject, and then call, walk the screen
 * up to a placed order. Server-side events are set off with s.control on stub paths, and the test
 * checks the screen's texts, the Rides.Order fields and the order detail screen. The fields s,
 * userId and running carry the server, the logged-in id and the live activity controller between
 * the helpers.
 */
package com.seltevel.cctong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.seltevel.cctong.fragment.SpecialCarFragment;
import com.seltevel.cctong.fragment.WashCarFragment;
import com.seltevel.cctong.util.GlobalData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Rides;
import stubserver.StubServer;

/** Issue 9: the special car (专车) and car wash (洗车) tabs, their orders, the driver/worker pushes and the restore. */
@RunWith(RobolectricTestRunner.class)
public class SpecialCarWashTest {

    private StubServer s;
    private int userId;
    /**
     * Controller of the main screen now running; restart stops and destroys it before building a
     * new one, so only one main screen is live at a time.
     */
    private ActivityController<? extends Activity> running;

    /**
     * Logs the phone in on the server and saves both the id and a login map (userId, phone) in
     * GlobalData before the screen starts, so the app starts as a logged-in user. It also sets s,
     * which every later helper and control call reads.
     */
    private MainActivity main(String phone) throws Exception {
        s = AppHost.server();
        userId = s.accounts.loginUser(phone);
        GlobalData.getInstance().saveUserId("" + userId);
        Map<String, Object> m = new HashMap<>();
        m.put("userId", "" + userId);
        m.put("phone", phone);
        GlobalData.getInstance().saveLoginMessage(m);
        return restart();
    }

    /** the app is closed and started again */
    private MainActivity restart() {
        // Pausing, stopping and destroying the old controller mirrors the user closing the app, so
        // the new start goes through the app's restore path.
        if (running != null) running.pause().stop().destroy();
        running = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        // Driver and washer events reach the app over the push connection, so nothing may be
        // triggered on the server before it is up.
        AppHost.await("the push connection", () -> s.isConnected(userId));
        return (MainActivity) running.get();
    }

    /**
     * The fragment currently placed in the main screen's navigate_container, which is the selected
     * tab.
     */
    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.navigate_container);
    }

    private static String texts(Activity a) {
        return AppHost.visibleTexts(a.getWindow().getDecorView());
    }

    private static void awaitText(Activity a, String text) {
        AppHost.await("\"" + text + "\"", () -> texts(a).contains(text));
    }

    /** the car / washer markers on the shown tab's map */
    private static int cars(MainActivity a) {
        // Only markers with a non-empty title are counted, so untitled markers on the map do not
        // add to the total.
        int n = 0;
        for (Marker m : ((MapView) shown(a).getView().findViewById(R.id.map)).getMap().getMapScreenMarkers())
            if (m.getTitle() != null && !m.getTitle().isEmpty()) n++;
        return n;
    }

    private static void tab(MainActivity a, int id, Class<?> c) {
        a.findViewById(id).performClick();
        // Waiting for both the fragment and at least one car means later counts such as cars(a) ==
        // 3 run against a map whose cars have loaded.
        AppHost.await("the tab", () -> c.isInstance(shown(a)) && cars(a) > 0);
    }

    /** the destination picked in SearchActivity */
    private static void destination(MainActivity a) {
        a.findViewById(R.id.tv_end_location).performClick();
        // The activity SearchActivity would return is not run: the pending start is taken and its
        // result is delivered with request code 102 and the latitude, longitude and location
        // extras, as if the user had picked a place.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 102,
                new Intent().putExtra("latitude", 22.58).putExtra("longitude", 114.06).putExtra("location", "终点站"));
        // The fare line only appears once the app has the destination and has priced the ride, so
        // later texts include the fare and any voucher deduction.
        awaitText(a, "打车费约");
    }

    /** the wash project chosen in WashCarProjectActivity (getWashPrice) */
    private static void washProject(MainActivity a, int row) {
        a.findViewById(R.id.tv_washcar_project).performClick();
        // The project screen is really started from the main screen's pending intent, so its own
        // loading and confirm logic run.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity p = AppHost.start(i).get();
        LinearLayout l = p.findViewById(R.id.ll_washcar_project);
        // Three project rows must have loaded before a row can be chosen by index.
        AppHost.await("the projects", () -> l.getChildCount() == 3);
        l.getChildAt(row).performClick();
        p.findViewById(R.id.btn_confirm).performClick();
        // Confirm must finish the project screen; its result code and intent are then passed back
        // to the main screen by hand, since Robolectric does not route them.
        assertTrue(p.isFinishing());
        shadowOf(a).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        awaitText(a, "洗车费");
    }

    private Rides.Order call(MainActivity a) {
        // The order count before the click is kept so the new order can be read at index n, the
        // entry appended by this call.
        int n = s.rides.orders.size();
        a.findViewById(R.id.btn_call).performClick();
        AppHost.await("the order", () -> s.rides.orders.size() > n && texts(a).contains("等待应答"));
        return s.rides.orders.get(n);
    }

    private static void confirm(String message) {
        // Only the latest AlertDialog is checked, and its message must match exactly, so an older
        // dialog still showing cannot be confirmed by mistake.
        AppHost.await("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void specialCarRideWithVoucherDriverPushesAndCashPay() throws Exception {
        MainActivity a = main("13900000901");
        // The voucher is added before the tab opens so that the fare computed after the
        // destination shows the 5 yuan deduction, and the order later refers to the id returned
        // here.
        JSONObject v = (JSONObject) s.control("/stub/voucher/add", "userId", "" + userId, "money", "5", "vouchertype", "1");
        tab(a, R.id.tv_special_car, SpecialCarFragment.class);
        // Three car types should be on the map before the luxury filter is tapped; afterwards only
        // one is.
        AppHost.await("every car type", () -> cars(a) == 3);
        a.findViewById(R.id.iv_luxury_car).performClick();
        AppHost.await("the luxury car only", () -> cars(a) == 1);
        destination(a);
        assertTrue(texts(a).contains("券已抵扣5.0元"));
        Rides.Order o = call(a);
        // The luxury choice must reach the server as car category 3, and the voucher's id as the
        // order's deducId.
        assertEquals(3, o.carcata);
        assertEquals(v.getInt("id"), o.deducId);

        s.control("/stub/driver/accept", "ordernum", o.num);
        awaitText(a, "等待司机到达");
        assertTrue(texts(a).contains(o.d.name + " " + o.d.carnum));
        s.control("/stub/driver/startBilling", "ordernum", o.num);
        awaitText(a, "正在为您服务");
        JSONObject p = (JSONObject) s.control("/stub/driver/position", "driverId", "" + o.d.id, "lat", "22.56", "lon", "114.059");
        // The expected line is computed from the server's reply: duration in seconds divided by 60
        // with integer division, so a duration of 130 gives "预计行驶2 分钟".
        awaitText(a, "预计行驶" + p.getJSONObject("con").getInt("duration") / 60 + " 分钟");

        s.control("/stub/driver/endBilling", "ordernum", o.num);
        // After endBilling the app starts the order detail screen for a result; orderType "2" is
        // what this special car path sends, where the wash path sends "4".
        AppHost.await("the order detail", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Activity d = AppHost.nextStarted(a);
        assertEquals("2", d.getIntent().getStringExtra("orderType"));
        // The amount shown must equal the order's paymoney within 0.001, parsed from the
        // TextView's text.
        assertEquals(o.paymoney, Double.parseDouble(((TextView) d.findViewById(R.id.tv_amount)).getText().toString()), 0.001);
        d.findViewById(R.id.rl_cash).performClick();
        d.findViewById(R.id.submit_pay).performClick();
        AppHost.await("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // Paying in cash leaves the order in state 6 on the server.
        assertEquals(6, o.state);
    }

    @Test
    public void aCarTypeTappedBeforeTheStartIsFound() throws Exception {
        MainActivity a = main("13900000908");
        // The pending fragment transaction is run at once and the car type tapped right away,
        // before the tab has had time to load its start position and cars; the filter must still
        // leave one luxury car once they arrive.
        a.findViewById(R.id.tv_special_car).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        a.findViewById(R.id.iv_luxury_car).performClick();
        AppHost.await("the luxury car only", () -> cars(a) == 1);
    }

    @Test
    public void washWithProjectWorkerPushesAndAlipay() throws Exception {
        MainActivity a = main("13900000902");
        tab(a, R.id.tv_wash_car, WashCarFragment.class);
        // Row 1 of the project list is chosen, and the order must carry washId 2 for it.
        washProject(a, 1);
        assertTrue(texts(a).contains("精致洗车"));
        Rides.Order o = call(a);
        assertEquals(2, o.washId);

        s.control("/stub/wash/accept", "ordernum", o.num);
        awaitText(a, "商家正在赶往预约地点");
        s.control("/stub/wash/arrive", "ordernum", o.num);
        // Arrive and start are sent back to back; the screen is only checked once it shows the
        // serving text.
        s.control("/stub/wash/start", "ordernum", o.num);
        awaitText(a, "商家已服务");
        s.control("/stub/wash/stop", "ordernum", o.num);
        AppHost.await("the order detail", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Activity d = AppHost.nextStarted(a);
        assertEquals("4", d.getIntent().getStringExtra("orderType"));
        assertTrue(texts(d).contains(o.d.mername));
        // PayTask.paid is static, so it is set back in finally even if the await fails; otherwise
        // later tests would see payments succeed.
        PayTask.paid = true;
        try {
            d.findViewById(R.id.rl_alipay).performClick();
            d.findViewById(R.id.submit_pay).performClick();
            AppHost.await("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.paid = false;
        }
        // The server marks the order paid only when the payment notice arrives, so the state is
        // read after notifyPaid.
        s.wallet.notifyPaid(o.num);
        assertEquals(6, o.state);
    }

    /**
     * Opens the special car tab, picks the fixed destination and calls, returning the server's new
     * order.
     */
    private Rides.Order specialOrder(MainActivity a) {
        tab(a, R.id.tv_special_car, SpecialCarFragment.class);
        destination(a);
        return call(a);
    }

    /**
     * Opens the wash tab, picks the first project row and calls, returning the server's new order.
     */
    private Rides.Order washOrder(MainActivity a) {
        tab(a, R.id.tv_wash_car, WashCarFragment.class);
        washProject(a, 0);
        return call(a);
    }

    @Test
    public void noReplyAsksToRepeatTheCallAndTheUserCancelsSpecialCarAndWash() throws Exception {
        MainActivity a = main("13900000903");
        // A 2000 ms wait makes the server report no driver quickly; the value is set back to 60000
        // in finally so other tests are not cut short.
        s.rides.waitMillis = 2000;
        try {
            Rides.Order o = specialOrder(a);
            long called = o.orderTime;
            confirm("当前无空闲司机，是否继续等待？");
            // Confirming the prompt must repeat the call, which the server shows by a later
            // orderTime than the first call's.
            AppHost.await("the repeated call", () -> o.orderTime > called);
            a.findViewById(R.id.tv_right).performClick();
            confirm("您要取消该订单吗？");
            AppHost.await("cancelled", () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(8, o.state);
            // After a cancel the tab bar must be visible again so the user can switch tabs.
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_tab).getVisibility());

            // The toast of the first cancel is cleared so the same text cannot satisfy the wait
            // for the wash order's cancel.
            ShadowToast.reset();
            Rides.Order w = washOrder(a);
            a.findViewById(R.id.tv_right).performClick();
            confirm("您要取消该订单吗？");
            AppHost.await("cancelled", () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(8, w.state);
            awaitText(a, "请选择洗车项目");
        } finally {
            s.rides.waitMillis = 60000;
        }
    }

    @Test
    public void theWaitTimerCountsOnceAfterTheAppCameBackAndEndsWithTheScreen() throws Exception {
        MainActivity a = main("13900000907");
        Rides.Order o = specialOrder(a);
        // the app is left and opened again twice: the second time the waiting order is restored
        for (int i = 0; i < 2; i++) {
            // Each restore is detected by the back stack growing past the count taken before that
            // restart.
            int shown = a.getSupportFragmentManager().getBackStackEntryCount();
            running.pause().stop().restart().resume();
            AppHost.await("the running order's tab", () -> a.getSupportFragmentManager().getBackStackEntryCount() > shown);
        }
        // Three seconds of real time pass so the wait timer has ticked several times.
        long later = System.currentTimeMillis() + 3000;
        AppHost.await("3 s", () -> System.currentTimeMillis() > later);
        TextView wait = shown(a).getView().findViewById(R.id.tv_msg_1);
        // The label's text up to "等待 " is dropped and the rest split at colons as hours, minutes
        // and seconds; "0:01:05" gives 65 seconds.
        String[] hms = wait.getText().toString().replaceAll(".*等待 ", "").split(":");
        int counted = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        // The counted seconds may not exceed the real time since the order was placed by more than
        // one second, which would happen if the restores had left more than one timer adding to
        // the same label.
        assertTrue(counted + " s counted", counted <= (System.currentTimeMillis() - o.orderTime) / 1000 + 1);

        running.pause().stop().destroy();
        // The condition is always true; the call is made only for its pass before returning, so
        // ticks posted before the close can land before the label is read.
        AppHost.await("the ticks already sent", () -> true);
        String closed = wait.getText().toString();
        long after = System.currentTimeMillis() + 2500;
        // 2.5 s after the screen was destroyed the label must still read the same, so no timer
        // outlives the screen.
        AppHost.await("2.5 s after the app was closed", () -> System.currentTimeMillis() > after);
        assertEquals(closed, wait.getText().toString());
    }

    @Test
    public void driverAndWasherCancellingResetTheirTabs() throws Exception {
        MainActivity a = main("13900000904");
        Rides.Order o = specialOrder(a);
        s.control("/stub/driver/accept", "ordernum", o.num);
        awaitText(a, "等待司机到达");
        s.control("/stub/driver/cancel", "ordernum", o.num);
        // A cancel by the driver must show this dialog and, once confirmed, put the tab back to
        // its empty start state.
        confirm("司机已取消订单");
        awaitText(a, "你要去哪儿");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_tab).getVisibility());

        Rides.Order w = washOrder(a);
        s.control("/stub/wash/accept", "ordernum", w.num);
        awaitText(a, "商家正在赶往预约地点");
        s.control("/stub/wash/cancel", "ordernum", w.num);
        confirm("司机已取消订单");
        awaitText(a, "请选择洗车项目");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_tab).getVisibility());
    }

    @Test
    public void aRestartShowsTheRunningSpecialCarOrWashOrderAgain() throws Exception {
        MainActivity a = main("13900000905");
        Rides.Order o = specialOrder(a);
        s.control("/stub/driver/accept", "ordernum", o.num);
        // Restart closes and starts the app again while the accepted order is running; the app
        // must reopen the special car tab with the driver's name and plate.
        MainActivity b = restart();
        AppHost.await("the special car tab", () -> shown(b) instanceof SpecialCarFragment);
        awaitText(b, o.d.name + " " + o.d.carnum);
        assertTrue(texts(b).contains("等待司机到达"));
        s.control("/stub/driver/cancel", "ordernum", o.num);
        confirm("司机已取消订单");

        Rides.Order w = washOrder(b);
        s.control("/stub/wash/accept", "ordernum", w.num);
        // The wash order is accepted and started before the restart, so the restored wash tab must
        // show its serving state.
        s.control("/stub/wash/start", "ordernum", w.num);
        MainActivity c = restart();
        AppHost.await("the wash tab", () -> shown(c) instanceof WashCarFragment);
        awaitText(c, "商家已服务");
        assertTrue(texts(c).contains("正在为您服务"));
        s.control("/stub/wash/cancel", "ordernum", w.num);
    }

    @Test
    public void noIdleCarOrWasherNearbyIsShown() throws Exception {
        // stub.location moves the position to where the server has no idle car or washer near; it
        // is cleared in finally so later tests start at the usual place.
        System.setProperty("stub.location", "23.1291,113.2644");
        try {
            MainActivity a = main("13900000906");
            a.findViewById(R.id.tv_special_car).performClick();
            awaitText(a, "附近暂无空闲司机，不能呼叫专车");
            a.findViewById(R.id.tv_wash_car).performClick();
            awaitText(a, "暂无附近空闲司机，不能呼叫洗车");
        } finally {
            System.clearProperty("stub.location");
        }
    }
}
