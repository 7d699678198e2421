/*
 * Runs fast-train and designated-driver trips end to end in Robolectric against the test server,
 * which holds the drivers, orders, appointments, complaints and push connections. login saves a
 * user as the login screen would. restart then closes any earlier main screen, opens a new one and
 * waits for its push connection, and tab selects a tab and waits for the nearby-driver text. call
 * picks the end point, waits for the price, calls, and returns the user's newest server order.
 * driver then posts the driver's moves to the server's control paths, while the tests wait on
 * screen texts, toasts, dialogs and order fields. tearDown closes the screens and resets the
 * server wait time, the location property and the pay flag that some tests change.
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.seltevel.cctong.activity.DriverHomeActivity;
import com.seltevel.cctong.activity.OrderDetailActivity;
import com.seltevel.cctong.activity.SearchActivity;
import com.seltevel.cctong.bean.DriverEvaluation;
import com.seltevel.cctong.util.GlobalData;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Rides;
import stubserver.StubServer;

/** Fast train (快车) and designated driver (代驾), from the tab to the evaluation. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * Every test here assigns it, either through login or directly; tearDown reads it.
     */
    private StubServer s;
    /**
     * The user's id from the server's loginUser; order() and driver() select this user's orders
     * and driver actions by it.
     */
    private int user;
    /**
     * Controllers of the main screens started by restart, kept so close can take each one through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> mains = new ArrayList<>();

    @After
    public void tearDown() {
        // The screens are closed before the shared settings are reset.
        close();
        // Puts back the 60000 ms wait that several tests lower to 2000 or 3000 so the no-driver
        // answer comes within the test.
        s.rides.waitMillis = 60000;
        // Set by nearbyDriversOnTheMapOrNoIdleDriverText to move the start point away from the
        // drivers.
        System.clearProperty("stub.location");
        // A static flag on PayTask that onlinePayFailsUnlessTheBillingSaysPaid sets to make the
        // online payment succeed.
        com.alipay.sdk.app.PayTask.paid = false;
    }

    /** a user logged in as LoginActivity stores it, on the main screen */
    private MainActivity login(String phone) throws Exception {
        s = AppHost.server();
        user = s.accounts.loginUser(phone);
        // The map holds userId, phone and platPhone, the keys saved as the login message.
        Map<String, Object> m = new HashMap<>();
        m.put("userId", "" + user);
        m.put("phone", phone);
        m.put("platPhone", StubServer.PLAT_PHONE);
        GlobalData.getInstance().saveUserId("" + user);
        GlobalData.getInstance().saveLoginMessage(m);
        GlobalData.getInstance().savePhone(phone);
        return restart();
    }

    /** the app started again: a new main screen, once its push connection is up */
    private MainActivity restart() {
        // Earlier screens are closed first, so only one main screen runs at a time.
        close();
        ActivityController<?> c = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        mains.add(c);
        // Driver actions reach the app as pushes, so nothing may be sent before the server sees
        // this user connected.
        AppHost.await("push connection", () -> s.isConnected(user));
        return (MainActivity) c.get();
    }

    /** the app closed: the main screen and the push service it stops */
    private void close() {
        for (ActivityController<?> c : mains) c.pause().stop().destroy();
        mains.clear();
    }

    /** the tab selected, the start point found and the nearby drivers answered */
    private MainActivity tab(String phone, int tab) throws Exception {
        MainActivity main = login(phone);
        main.findViewById(tab).performClick();
        // The tab's id decides which fragment class is expected in the navigate container.
        String name = tab == R.id.tv_fast_train ? "FastTrainFragment" : "DesignatedDriverFragment";
        // Both the fragment swap and a tv_msg_1 text of either the start prompt or a text
        // beginning "附近暂无" are awaited; either text shows the nearby-driver request was answered.
        AppHost.await("nearby drivers", () -> shown(main) != null && shown(main).getClass().getSimpleName().equals(name)
                && text(main, R.id.tv_msg_1).matches("从这里出发|附近暂无.*"));
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // The fragment in navigate_container is the tab currently shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.navigate_container);
    }

    /** a view of the tab shown */
    private static View v(MainActivity main, int id) {
        return shown(main).getView().findViewById(id);
    }

    private static String text(Activity a, int id) {
        // On the main screen the id is looked up in the shown tab's view; on other screens, in the
        // activity.
        View v = a instanceof MainActivity ? v((MainActivity) a, id) : a.findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** taps and waits for the toast it brings */
    private static void tap(View v, String toast) {
        // The count is taken before the click, so an earlier toast with the same text cannot
        // satisfy the wait.
        int n = ShadowToast.shownToastCount();
        v.performClick();
        AppHost.await(toast, () -> ShadowToast.shownToastCount() > n && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Rides.Order order() {
        // reduce keeps the last matching element, so this is the user's newest order; get throws
        // if the user has none.
        return s.rides.orders.stream().filter(o -> o.userId == user).reduce((a, b) -> b).get();
    }

    private static String screen(Activity a) {
        return AppHost.visibleTexts(a.getWindow().getDecorView());
    }

    private static void await(Activity a, String shown) {
        try {
            AppHost.await(shown, () -> screen(a).contains(shown));
        } catch (AssertionError e) {
            // The screen's texts are added to the failure message to show what was on screen
            // instead.
            throw new AssertionError(e.getMessage() + " on\n" + screen(a));
        }
    }

    /** the app's message dialog answered with its first button */
    private static void confirm(String message) {
        // Waits for a showing dialog whose message contains the text, then clicks its positive
        // button.
        AppHost.await(message, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains(message);
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** the order detail screen the tab opens when the fare comes */
    private static Activity fareScreen(MainActivity main) {
        // peek leaves the intent in place, so nextStarted can still take it.
        AppHost.await("fare screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return AppHost.nextStarted(main);
    }

    private static List<String> cars(MainActivity main) {
        AMap map = ((MapView) v(main, R.id.map)).getMap();
        List<String> ids = new ArrayList<>();
        // Only markers with a title are kept; the title holds a driver id, as the comparison with
        // the idle drivers' ids below relies on.
        for (Marker m : map.getMapScreenMarkers()) if (m.getTitle() != null) ids.add(m.getTitle());
        return ids;
    }

    /** a place chosen in SearchActivity from the input tips, handed back to the tab */
    private static void pick(MainActivity main, int field, String name) {
        v(main, field).performClick();
        // Opens the search screen, types the name, waits until the first tip row shows that name,
        // and clicks it.
        Activity search = AppHost.nextStarted(main);
        ((TextView) search.findViewById(R.id.et_search_content)).setText(name);
        ViewGroup rows = search.findViewById(R.id.ll_location_adaptive);
        AppHost.await("tip " + name, () -> rows.getChildCount() > 0 && text(search, R.id.tv_location_1).equals(name));
        rows.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        // The chosen place only reaches the tab once the search screen's result is handed to the
        // main screen by receiveResult.
        shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** end point, price, call: the order waits for a driver */
    private Rides.Order call(MainActivity main, String price) {
        pick(main, R.id.tv_end_location, "会展中心");
        // The tab shows the price only after the route from start to end is known, so the call
        // waits for it.
        await(main, price);
        v(main, R.id.btn_call).performClick();
        await(main, "正为您寻找司机");
        assertTrue(screen(main).contains("等待应答"));
        return order();
    }

    /** what the driver does, through the stand-in's control */
    private void driver(String path, String... kv) {
        // userId always comes first so the server applies the action to this user's order; the
        // key-value pairs follow.
        List<String> a = new ArrayList<>(List.of("userId", "" + user));
        a.addAll(List.of(kv));
        s.control("/stub/driver/" + path, a.toArray(new String[0]));
    }

    @Test
    public void nearbyDriversOnTheMapOrNoIdleDriverText() throws Exception {
        MainActivity main = tab("13750000001", R.id.tv_fast_train);
        assertEquals("从这里出发", text(main, R.id.tv_msg_1));
        List<String> idle = new ArrayList<>();
        // Idle fast-train drivers are those of type "0" with no busy order; the map must show
        // exactly these, in the server's order.
        for (Rides.Driver d : s.rides.drivers) if (d.type.equals("0") && d.busy == null) idle.add("" + d.id);
        assertEquals(idle, cars(main));

        // The start point is moved so no designated driver is near; a new user is then logged in,
        // and restart closes the old screen.
        System.setProperty("stub.location", "22.6394,113.8145");
        main = tab("13750000002", R.id.tv_designated_driver);
        assertEquals("附近暂无空闲司机，不能呼叫代驾", text(main, R.id.tv_msg_1));
        assertTrue(cars(main).isEmpty());
    }

    @Test
    public void searchTipsHistoryAndPrice() throws Exception {
        MainActivity main = tab("13750000003", R.id.tv_fast_train);
        // Without a pick, the start point is the current location's place.
        assertEquals("市民中心", text(main, R.id.tv_start_location));
        pick(main, R.id.tv_end_location, "会展中心");
        assertEquals("会展中心", text(main, R.id.tv_end_location));
        await(main, "打车费用约6.94元");
        assertTrue(screen(main).contains("确认呼叫"));
        pick(main, R.id.tv_start_location, "莲花山公园");
        await(main, "打车费用约7.55元");
        assertEquals("莲花山公园", text(main, R.id.tv_start_location));

        v(main, R.id.tv_start_location).performClick();
        Activity search = AppHost.nextStarted(main);
        // The history lists both picks with their addresses, the latest pick first, followed by
        // the clear row.
        assertTrue(screen(search).contains("莲花山公园\n红荔路6030号\n会展中心\n福华三路111号\n清空历史记录"));
        search.findViewById(R.id.tv_clear).performClick();
        // Clearing the history leaves no rows.
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.ll_location_adaptive)).getChildCount());
    }

    @Test
    public void tipsWithoutACityOrFromAnAutonomousRegionAndAFailedTipRequest() throws Exception {
        s = AppHost.server();
        // The search screen is started on its own, without a tab to hand a result to.
        SearchActivity search = (SearchActivity) AppHost.start(new Intent(AppHost.app(), SearchActivity.class)).get();
        ((TextView) search.findViewById(R.id.et_search_content)).setText("县");
        // Typing brings the server's tips, which replace the history and its clear row.
        AppHost.await("the stand-in's tips", () -> !screen(search).contains("清空历史记录"));
        // A null list with code 1804 comes first; the checks below then run on what the next call
        // with code 1000 leaves.
        search.onGetInputtips(null, 1804);
        search.onGetInputtips(List.of(tip("琼中县政府", "海南省琼中黎族苗族自治县"), tip("南宁站", "广西壮族自治区南宁市兴宁区")), 1000);
        ViewGroup rows = search.findViewById(R.id.ll_location_adaptive);
        // Two tips give four children, and the tips sit at children 0 and 2.
        assertEquals(4, rows.getChildCount());
        rows.getChildAt(0).performClick();
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals("", picked.getStringExtra("city"));
        // A district with no city part gives an empty city and the autonomous county as the
        // county.
        assertEquals("琼中黎族苗族自治县", picked.getStringExtra("county"));
        rows.getChildAt(2).performClick();
        assertEquals("南宁市", shadowOf(search).getResultIntent().getStringExtra("city"));
        // A district naming a region, a city and a district gives "南宁市" as the city and "兴宁区" as
        // the county.
        assertEquals("兴宁区", shadowOf(search).getResultIntent().getStringExtra("county"));
    }

    /** an input tip as the search service gives it */
    private static Tip tip(String name, String district) throws Exception {
        // Tip's constructor is reached by reflection with setAccessible.
        Constructor<Tip> c = Tip.class.getDeclaredConstructor(String.class, String.class, String.class, LatLonPoint.class);
        c.setAccessible(true);
        return c.newInstance(name, "", district, new LatLonPoint(19.03, 109.84));
    }

    @Test
    public void fastTrainWaitNoDriverRepeatAndCancel() throws Exception {
        MainActivity main = tab("13750000004", R.id.tv_fast_train);
        // A 2000 ms wait lets the no-driver answer come quickly.
        s.rides.waitMillis = 2000;
        Rides.Order o = call(main, "打车费用约6.94元");
        assertEquals("会展中心", o.eadd);
        long called = o.orderTime;
        confirm("当前无空闲司机，是否继续等待？");
        // Choosing to wait calls again, which moves the order's orderTime later.
        AppHost.await("repeat call", () -> o.orderTime > called);

        main.findViewById(R.id.tv_right).performClick();
        confirm("您要取消该订单吗？");
        await(main, "你要去哪儿");
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // On the server, a cancelled order has state 8.
        assertEquals(8, o.state);
    }

    @Test
    public void noDriverDialogDueWhileTheAppIsInTheBackground() throws Exception {
        MainActivity main = tab("13750000011", R.id.tv_fast_train);
        s.rides.waitMillis = 3000;
        Rides.Order o = call(main, "打车费用约6.94元");
        // The controller of the only main screen this test started.
        ActivityController<?> app = mains.get(0);
        app.pause().stop();
        long back = System.currentTimeMillis() + 4000;
        // The app stays in the background past the 3000 ms wait, so the no-driver answer comes
        // while it cannot show a dialog.
        AppHost.await("the wait time", () -> System.currentTimeMillis() > back);
        // Coming back pushes the running order's tab, which the back stack count shows.
        int shown = main.getSupportFragmentManager().getBackStackEntryCount();
        app.restart().resume();
        AppHost.await("the running order's tab", () -> main.getSupportFragmentManager().getBackStackEntryCount() > shown);
        long called = o.orderTime;
        // The dialog that was due in the background shows after the return.
        confirm("当前无空闲司机，是否继续等待？");
        AppHost.await("repeat call", () -> o.orderTime > called);
    }

    @Test
    public void designatedAppointmentWaitAndCancel() throws Exception {
        MainActivity main = tab("13750000005", R.id.tv_designated_driver);
        // Booking shows a toast and starts a dial intent to the platform phone, checked below.
        tap(v(main, R.id.btn_appointment), "预约成功，请致电平台客服确认");
        // The newest appointment on the server must carry this user and the current start point.
        JSONObject a = s.rides.appointments.get(s.rides.appointments.size() - 1);
        assertEquals(user, a.getInt("userId"));
        assertEquals("市民中心", a.getString("startLocation"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + StubServer.PLAT_PHONE, dial.getDataString());

        s.rides.waitMillis = 2000;
        Rides.Order o = call(main, "代驾费约20.00元");
        long called = o.orderTime;
        // For a designated driver no dialog comes first: the call repeats by itself once the wait
        // ends.
        AppHost.await("no driver reply", () -> o.orderTime > called);
        main.findViewById(R.id.tv_right).performClick();
        confirm("您要取消该订单吗？");
        await(main, "你要去哪儿");
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(8, o.state);
    }

    @Test
    public void designatedWaitCountsOnceAfterTheAppCameBackTwice() throws Exception {
        MainActivity main = tab("13750000013", R.id.tv_designated_driver);
        Rides.Order o = call(main, "代驾费约20.00元");
        // the second return finds the order waiting and restores it
        for (int i = 0; i < 2; i++) {
            int shown = main.getSupportFragmentManager().getBackStackEntryCount();
            // Each pass puts the app in the background and brings it back, then waits for the
            // restored tab.
            mains.get(0).pause().stop().restart().resume();
            AppHost.await("the running order's tab", () -> main.getSupportFragmentManager().getBackStackEntryCount() > shown);
        }
        long later = System.currentTimeMillis() + 3000;
        AppHost.await("3 s", () -> System.currentTimeMillis() > later);
        // tv_msg_1 ends with "等待 h:m:s"; for example "等待 0:00:05" gives 0*3600 + 0*60 + 5 = 5
        // seconds.
        String[] hms = text(main, R.id.tv_msg_1).replaceAll(".*等待 ", "").split(":");
        int counted = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        // The count may not pass the real time since orderTime plus one second for rounding; a
        // second timer left over from the returns would count faster.
        assertTrue(counted + " s counted", counted <= (System.currentTimeMillis() - o.orderTime) / 1000 + 1);
    }

    @Test
    public void fastTrainTripCashPayAndEvaluation() throws Exception {
        MainActivity main = tab("13750000006", R.id.tv_fast_train);
        Rides.Order o = call(main, "打车费用约6.94元");
        // Accepting sends a push that switches the tab to the driver-on-the-way view.
        driver("accept");
        await(main, "司机正在赶往预约地点");
        assertTrue(screen(main).contains(o.d.name + " " + o.d.carnum));
        driver("position", "driverId", "" + o.d.id, "lat", "22.5521", "lon", "114.0579");
        // The driver's new position updates the distance shown to the user.
        await(main, "距离您1.00 公里");
        v(main, R.id.headportrait).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(o.d.id, home.getIntExtra("driverId", -1));
        // The head portrait opens the driver's home page with the driver's id and role 2.
        assertEquals(2, home.getIntExtra("role", -1));
        v(main, R.id.ib_call).performClick();
        assertEquals("tel:" + o.d.phone, shadowOf(main).getNextStartedActivity().getDataString());

        driver("startBilling");
        await(main, "司机正在送您到达目的地");
        driver("position", "driverId", "" + o.d.id, "lat", "22.5431", "lon", "114.0579");
        await(main, "预计行驶2 分钟");
        driver("endBilling", "lat", "22.5333", "lon", "114.0553");
        // Ending the billing brings the fare push, and the tab opens the order detail screen.
        Activity detail = fareScreen(main);
        assertEquals("OrderDetailActivity", detail.getClass().getSimpleName());
        await(detail, "未支付");
        // The amount shown must equal the server's paymoney exactly.
        assertEquals(o.paymoney, Double.parseDouble(text(detail, R.id.tv_amount)), 0);

        // Paying before a method is chosen only shows a toast.
        tap(detail.findViewById(R.id.submit_pay), "请选择支付方式");
        detail.findViewById(R.id.rl_cash).performClick();
        tap(detail.findViewById(R.id.submit_pay), "支付成功");
        assertTrue(screen(detail).contains("已支付"));
        // On the server, a paid order has state 6.
        assertEquals(6, o.state);

        ((RatingBar) detail.findViewById(R.id.rb_evaluation)).setRating(4);
        // A rating without content text is refused.
        tap(detail.findViewById(R.id.submit_evaluation), "请输入评价内容");
        ((TextView) detail.findViewById(R.id.et_content)).setText("准时");
        tap(detail.findViewById(R.id.submit_evaluation), "评价成功");
        // An evaluated order has state 7, with the rating as its escore.
        assertEquals(7, o.state);
        assertEquals(4, o.escore);

        detail.findViewById(R.id.back_btn).performClick();
        // The detail screen's result is handed to the main screen with no data.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        await(main, "你要去哪儿");
        // Once the trip is over, the driver is free again.
        assertEquals(null, o.d.busy);
    }

    @Test
    public void aPayNoticeWithoutItsBillingAfterAnEarlierTrip() throws Exception {
        MainActivity main = tab("13750000012", R.id.tv_fast_train);
        call(main, "打车费用约6.94元");
        driver("accept");
        driver("startBilling");
        driver("endBilling", "lat", "22.5333", "lon", "114.0553");
        // The first trip is taken through to a cash payment, and the app returns to the start
        // view.
        Activity detail = fareScreen(main);
        assertEquals("OrderDetailActivity", detail.getClass().getSimpleName());
        detail.findViewById(R.id.rl_cash).performClick();
        tap(detail.findViewById(R.id.submit_pay), "支付成功");
        detail.findViewById(R.id.back_btn).performClick();
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        await(main, "你要去哪儿");

        // the next trip's billing push comes while the app is in the background
        call(main, "打车费用约6.94元");
        driver("accept");
        await(main, "司机正在赶往预约地点");
        ActivityController<?> app = mains.get(0);
        // The app goes into the background before the billing starts, so that push comes while it
        // is not shown.
        app.pause().stop();
        driver("startBilling");
        long back = System.currentTimeMillis() + 1000;
        // Waits one second for the billing push to come.
        AppHost.await("the billing push", () -> System.currentTimeMillis() > back);
        int shown = main.getSupportFragmentManager().getBackStackEntryCount();
        app.restart().resume();
        AppHost.await("the running order's tab", () -> main.getSupportFragmentManager().getBackStackEntryCount() > shown);
        driver("endBilling", "lat", "22.5333", "lon", "114.0553");
        // This trip's fare opens the exception detail screen, not the normal one.
        assertEquals("OrderDetailExceptionActivity", fareScreen(main).getClass().getSimpleName());
    }

    @Test
    public void orderDetailOpenedWithoutThePayNotice() throws Exception {
        s = AppHost.server();
        // The detail screen is started with only an orderType extra, as when no pay notice is
        // there.
        Activity detail = AppHost.start(new Intent(AppHost.app(), OrderDetailActivity.class).putExtra("orderType", "0")).get();
        assertEquals("订单详情", text(detail, R.id.title));
    }

    @Test
    public void designatedTripAndDriverCancel() throws Exception {
        MainActivity main = tab("13750000007", R.id.tv_designated_driver);
        Rides.Order o = call(main, "代驾费约20.00元");
        driver("accept");
        await(main, "司机正在赶往预约地点");
        assertEquals(o.d.name, text(main, R.id.tv_driver_name));
        driver("position", "driverId", "" + o.d.id, "lat", "22.5521", "lon", "114.0579");
        await(main, "距离您1.00 公里");
        driver("startBilling");
        // Under billing the designated tab shows its own service text, unlike the fast-train
        // tab's.
        await(main, "正在为您服务");
        driver("position", "driverId", "" + o.d.id, "lat", "22.5431", "lon", "114.0579");
        await(main, "预计行驶2 分钟");
        v(main, R.id.ib_call).performClick();
        assertEquals("tel:" + o.d.phone, shadowOf(main).getNextStartedActivity().getDataString());

        driver("cancel");
        // The driver's cancel comes as a dialog that must be confirmed.
        confirm("司机已取消订单");
        await(main, "你要去哪儿");
        // After the cancel the driver panel is hidden.
        assertEquals(View.GONE, v(main, R.id.ll_driver).getVisibility());
    }

    @Test
    public void restoreOrderInProgressAfterRestart() throws Exception {
        MainActivity main = tab("13750000008", R.id.tv_fast_train);
        Rides.Order o = call(main, "打车费用约6.94元");
        // The new main screen must restore the order that is still waiting for a driver.
        MainActivity again = restart();
        await(again, "正为您寻找司机");
        assertTrue(screen(again).contains("等待应答"));

        driver("accept");
        driver("startBilling");
        // A restart during billing restores the in-trip view with the driver's name and car
        // number.
        MainActivity third = restart();
        await(third, "司机正在送您到达目的地");
        assertTrue(screen(third).contains(o.d.name + " " + o.d.carnum));
        // endBilling is sent here without a position.
        driver("endBilling");
        assertEquals("OrderDetailActivity", fareScreen(third).getClass().getSimpleName());
    }

    @Test
    public void onlinePayFailsUnlessTheBillingSaysPaid() throws Exception {
        MainActivity main = tab("13750000009", R.id.tv_designated_driver);
        Rides.Order o = call(main, "代驾费约20.00元");
        driver("accept");
        driver("startBilling");
        driver("endBilling", "lat", "22.5333", "lon", "114.0553");
        // The fare push comes before this restart, so the new screen shows the fare from the
        // restored order.
        MainActivity again = restart();
        Activity detail = fareScreen(again);
        assertEquals("OrderDetailExceptionActivity", detail.getClass().getSimpleName());
        await(detail, "未支付");

        detail.findViewById(R.id.rl_alipay).performClick();
        // With PayTask.paid false, the online payment fails.
        tap(detail.findViewById(R.id.submit_pay), "支付失败");
        detail.findViewById(R.id.rl_weixin).performClick();
        int shown = ShadowToast.shownToastCount();
        detail.findViewById(R.id.submit_pay).performClick();
        // This payment starts an activity and must show exactly one failure toast.
        AppHost.await("WeChat's answer", () -> AppHost.nextStarted(detail) != null);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed online payment leaves the order in state 5.
        assertEquals(5, o.state);

        // Setting the flag makes the next online payment succeed.
        com.alipay.sdk.app.PayTask.paid = true;
        detail.findViewById(R.id.rl_alipay).performClick();
        tap(detail.findViewById(R.id.submit_pay), "支付成功");
        assertTrue(screen(detail).contains("已支付"));
    }

    @Test
    public void costDetailComplaintAndDriverHome() throws Exception {
        MainActivity main = tab("13750000010", R.id.tv_fast_train);
        Rides.Order o = call(main, "打车费用约6.94元");
        driver("accept");
        driver("startBilling");
        // The extra charge and its remark must show on the cost detail screen.
        driver("endBilling", "lat", "22.5333", "lon", "114.0553", "othermoney", "5", "remark", "过路费");
        Activity detail = fareScreen(main);

        detail.findViewById(R.id.ll_cost_detail).performClick();
        Activity cost = AppHost.nextStarted(detail);
        assertEquals("起步费（含3.0公里）", text(cost, R.id.tv_start_money));
        assertEquals("5.0元", text(cost, R.id.tv_other));
        assertEquals("过路费", text(cost, R.id.tv_note));

        detail.findViewById(R.id.right_btn).performClick();
        Activity complain = AppHost.nextStarted(detail);
        // Confirming with no reason chosen is refused.
        tap(complain.findViewById(R.id.confirm_btn), "请选择投诉原因");
        ListView reasons = complain.findViewById(R.id.listview);
        // The reason at position 6 needs written content; the one at position 3 does not.
        reasons.performItemClick(null, 6, 6);
        tap(complain.findViewById(R.id.confirm_btn), "请填写具体的内容");
        reasons.performItemClick(null, 3, 3);
        tap(complain.findViewById(R.id.confirm_btn), "投诉成功，我们会尽快处理");
        JSONObject c = s.rides.complaints.get(s.rides.complaints.size() - 1);
        assertEquals("车主迟到", c.getString("reason"));
        // The complaint names the order and, as coverId, the driver.
        assertEquals("" + o.id, c.getString("orderId"));
        assertEquals("" + o.d.id, c.getString("coverId"));

        for (int i = 0; i < 12; i++) s.control("/stub/driver/comment", "driverId", "" + o.d.id, "score", "5", "content", "好评" + i);
        detail.findViewById(R.id.headportrait).performClick();
        Activity home = AppHost.nextStarted(detail);
        // The driver's home shows the newest comments first.
        await(home, "好评11");
        assertTrue(screen(home).contains("身份证号："));
        ListView list = home.findViewById(R.id.listview);
        // The first page fills the adapter to 12 positions; the last, at position 11, is the
        // load-more row clicked next.
        assertEquals(12, list.getAdapter().getCount());
        ViewGroup more = (ViewGroup) list.getAdapter().getView(11, null, list);
        more.getChildAt(0).performClick();
        AppHost.await("page 2", () -> list.getAdapter().getCount() > 12);
    }

    @Test
    public void driverHomeLoadsAFailedPageAgain() throws Exception {
        s = AppHost.server();
        Rides.Driver d = s.rides.drivers.get(s.rides.drivers.size() - 1);
        for (int i = 0; i < 20; i++) s.control("/stub/driver/comment", "driverId", "" + d.id, "score", "4", "content", "第" + i + "条");
        Activity home = AppHost.start(new Intent(AppHost.app(), DriverHomeActivity.class).putExtra("driverId", d.id).putExtra("role", 2)).get();
        await(home, "第19条");
        ListView list = home.findViewById(R.id.listview);
        View more = ((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0);
        synchronized (s) {
            // Removing the driver, with s's monitor held, makes the next page request fail with
            // "司机不存在".
            s.rides.drivers.remove(d);
        }
        try {
            more.performClick();
            AppHost.await("the failed page", () -> "司机不存在".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            synchronized (s) {
                s.rides.drivers.add(d);
            }
        }
        more.performClick();
        AppHost.await("page 2", () -> list.getAdapter().getCount() > 12);
        // Position 11 holds "第9条": the first page shows 第19条 down to 第10条, and the page loaded
        // again continues from 第9条 without skipping it.
        assertEquals("第9条", ((DriverEvaluation) list.getAdapter().getItem(11)).getConten());
    }
}
