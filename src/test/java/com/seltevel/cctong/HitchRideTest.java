/*
 * Exercises the hitch-ride tab, the screens it leads to, my journey from the side menu and the
 * screen-unlock handling, under Robolectric against the server AppHost provides. Orders are
 * created first by calling RequestManager through request(), which waits for the answer and fails
 * on any result code other than "0"; the main screen is opened afterwards, so its lists load those
 * orders. Places come from the search screen via pick(), while time and people come from wheel
 * dialogs driven by synthetic taps. Several tests only call AppHost.server() and never log in. The
 * last test registers an EventBus subscriber to count reconnect requests.
 */
package com.seltevel.cctong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.seltevel.cctong.activity.CarpoolStateActivity;
import com.seltevel.cctong.activity.OrderDetail2Activity;
import com.seltevel.cctong.eventbus.ReConnectNetty;
import com.seltevel.cctong.fragment.HitchRideFragment;
import com.seltevel.cctong.netty.CoreService;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.ridemodule.activity.ReleaseStrokeActivity;
import com.seltevel.cctong.ridemodule.activity.TravelRouteActivity;
import com.seltevel.cctong.util.GlobalData;

import java.util.Calendar;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 10: the hitch-ride tab and its screens, my journey from the side menu, the unlock receiver. */
@RunWith(RobolectricTestRunner.class)
public class HitchRideTest {

    /** the main screen's hitch-ride tab */
    private static View hitchTab(MainActivity m) {
        m.findViewById(R.id.tv_hitch_ride).performClick();
        // The wait ends when navigate_container holds a HitchRideFragment, whose view is then the
        // tab.
        AppHost.await("the hitch-ride tab", () -> m.getSupportFragmentManager().findFragmentById(R.id.navigate_container) instanceof HitchRideFragment);
        return m.getSupportFragmentManager().findFragmentById(R.id.navigate_container).getView();
    }

    /** the pin's bubble, as the map draws it */
    private static View bubble(View tab) {
        // The bubble is not a view on screen. It is built by asking the map's info window adapter
        // for the first marker's contents, once a marker exists.
        AMap map = ((MapView) tab.findViewById(R.id.map)).getMap();
        AppHost.await("the pin", () -> !map.getMapScreenMarkers().isEmpty());
        return map.getInfoWindowAdapter().getInfoContents(map.getMapScreenMarkers().get(0));
    }

    private static Activity release() {
        MainActivity m = AppHost.main();
        // tv_pick_passengers opens the release screen; release() itself does not log in.
        hitchTab(m).findViewById(R.id.tv_pick_passengers).performClick();
        return AppHost.nextStarted(m);
    }

    private static String texts(View v) {
        return AppHost.visibleTexts(v);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** a place through SearchActivity, as the entry opens it */
    private static void pick(Activity a, int entry, String keyword) {
        a.findViewById(entry).performClick();
        // The search screen is started by hand from the intent the entry asked for, and its result
        // is handed back to a with receiveResult.
        Intent r = shadowOf(a).getNextStartedActivity();
        Activity search = AppHost.start(r).get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText(keyword);
        ViewGroup list = search.findViewById(R.id.ll_location_adaptive);
        AppHost.await("tips", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        shadowOf(a).receiveResult(r, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** the dialog a click opens, laid out */
    private static View dialog(Activity a, int id) {
        a.findViewById(id).performClick();
        // Advancing 100 ms lets the dialog lay out, so its wheels have sizes for tap() to aim
        // with.
        AppHost.advance(100);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** taps the wheel's neighbour item |n| times (below / right of the selected one when n > 0) */
    private static void tap(View wheel, int n, boolean vertical) {
        // The first child gives the item size. The aim is one item away from the centre along the
        // wheel's axis; for example, vertical with n = -3 gives y = height/2 - itemHeight and
        // three taps there, while n = 0 gives no taps.
        View item = ((ViewGroup) wheel).getChildAt(0);
        float x = wheel.getWidth() / 2f + (vertical ? 0 : Integer.signum(n) * item.getWidth());
        float y = wheel.getHeight() / 2f + (vertical ? Integer.signum(n) * item.getHeight() : 0);
        for (int i = 0; i < Math.abs(n); i++) {
            // Each tap is a down and, 10 ms later, an up at the same point, so no drag is seen.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** runs one of the app's requests, as the screens that make orders do; its answer */
    private static ResultData request(java.util.function.Consumer<HttpUtils.ResultCallback<ResultData>> call) {
        // A one-element array lets the callback hand back the answer; null means not answered yet.
        ResultData[] answer = {null};
        call.accept(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData r) {
                answer[0] = r;
            }
        });
        AppHost.await("the answer", () -> answer[0] != null);
        // The answer's message is the assertion text, so a failed request shows its reason.
        assertEquals(answer[0].getMessage(), "0", answer[0].getResult_code());
        return answer[0];
    }

    @Test
    public void hitchTabBubbleSwitchesRoleAndPublishOpensReleaseStroke() throws Exception {
        AppHost.logIn("13900010001");
        MainActivity m = AppHost.main();
        View tab = hitchTab(m);
        View b = bubble(tab);
        // Each visible text ends with a newline. A logged-in user starts as 车主, whose tab shows
        // 接乘客.
        assertEquals("车主身份\n切换为乘客\n待处理订单\n", texts(b));
        assertEquals("接乘客\n", texts(tab));
        // b is the same view object, and switching updates it in place.
        b.findViewById(R.id.switching).performClick();
        assertEquals("乘客身份\n切换为车主\n待处理订单\n", texts(b));
        assertEquals("发布行程\n", texts(tab));
        tab.findViewById(R.id.tv_introduced_march).performClick();
        Activity r = AppHost.nextStarted(m);
        assertTrue(r instanceof ReleaseStrokeActivity);
        assertEquals("发布行程", text(r, R.id.title));
    }

    @Test
    public void orderFormBubbleListsWaitingCarpoolOrdersAndOpensTheirState() throws Exception {
        int id = AppHost.logIn("13900010002");
        // callDriver with a departure one hour ahead (3600000 ms) creates a waiting carpool order;
        // its orderId is later checked against the started intent's extra.
        int orderId = request(cb -> RequestManager.callDriver(id, 2, System.currentTimeMillis() + 3600000, 30, "深圳市福田区", "深圳市南山区",
                114.0579, 22.5431, 113.9534, 22.5405, "市民中心", "科技园", cb)).getJsonObject().optInt("orderId");
        MainActivity m = AppHost.main();
        bubble(hitchTab(m)).findViewById(R.id.order_form).performClick();
        Activity pending = AppHost.nextStarted(m);
        ListView list = pending.findViewById(R.id.listview);
        AppHost.await("the waiting order", () -> list.getCount() == 1);
        // Advancing lets the row lay out before its texts are read.
        AppHost.advance(100);
        String row = texts(list);
        assertTrue(row, text(pending, R.id.title).equals("待处理订单") && row.contains("等待应答") && row.contains("市民中心") && row.contains("科技园"));
        // Unlike the lists in my journey, this list has no header, so the only order is position
        // 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent state = shadowOf(pending).getNextStartedActivity();
        assertEquals(CarpoolStateActivity.class.getName(), state.getComponent().getClassName());
        assertEquals(orderId, state.getIntExtra("orderId", -1));
    }

    @Test
    public void releaseStrokePlacesComeFromSearchAndSwapOnlyWhenBothAreSet() throws Exception {
        AppHost.server();
        Activity r = release();
        pick(r, R.id.from_place, "科技园");
        // With only the start set, a swap changes nothing, and the end keeps its 你要去哪 placeholder.
        r.findViewById(R.id.reversion).performClick();
        assertEquals("科技园", text(r, R.id.from_place));
        assertEquals("你要去哪", text(r, R.id.end_place));
        pick(r, R.id.end_place, "宝安机场");
        r.findViewById(R.id.reversion).performClick();
        assertEquals("宝安机场", text(r, R.id.from_place));
        assertEquals("科技园", text(r, R.id.end_place));
    }

    @Test
    public void departureTimeOnALaterDayMayBeEarlierInTheDayAndCanBePickedAgain() throws Exception {
        AppHost.server();
        Activity r = release();
        Calendar now = Calendar.getInstance();
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        View d = dialog(r, R.id.select_clock);
        // The wheel named wheel_view_month holds days, so one item below is tomorrow. The hour
        // wheel is then tapped upward 1 + current-hour times (at 14 o'clock, fifteen taps), which
        // the check expects to land on 00:00.
        tap(d.findViewById(R.id.wheel_view_month), 1, true);
        tap(d.findViewById(R.id.wheel_view_house), -1 - now.get(Calendar.HOUR_OF_DAY), true);
        d.findViewById(R.id.determine).performClick();
        String picked = text(r, R.id.select_clock);
        assertTrue(picked + " " + ShadowToast.getTextOfLatestToast(), picked.startsWith((tomorrow.get(Calendar.MONTH) + 1) + "月" + tomorrow.get(Calendar.DATE) + "日 周") && picked.endsWith(" 00:00分"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Reopening starts back at today, so confirming unchanged gives 今天.
        d = dialog(r, R.id.select_clock);
        d.findViewById(R.id.determine).performClick();
        assertTrue(text(r, R.id.select_clock), text(r, R.id.select_clock).startsWith("今天 周"));
        if (now.get(Calendar.DATE) == 1) return; // no past day on the wheel
        d = dialog(r, R.id.select_clock);
        // One day before today is refused with a toast, and the dialog stays open.
        tap(d.findViewById(R.id.wheel_view_month), -1, true);
        d.findViewById(R.id.determine).performClick();
        assertEquals("选择日期不能比当前时间小", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void peopleDialogSetsTheCount() throws Exception {
        AppHost.server();
        Activity r = release();
        View d = dialog(r, R.id.select_personnel);
        // Two items to the right; the check expects 3人.
        tap(d.findViewById(R.id.parentPanel_num_wheelview), 2, false);
        d.findViewById(R.id.determine).performClick();
        assertEquals("3人", text(r, R.id.select_personnel));
    }

    @Test
    public void confirmReleaseShowsTheWaitingScreenWithItsDrawer() throws Exception {
        AppHost.server();
        Activity r = release();
        r.findViewById(R.id.confirm_release).performClick();
        Activity w = AppHost.nextStarted(r);
        assertTrue(w instanceof TravelRouteActivity);
        assertEquals("返回\n等待应答\n取消订单\n", texts(w.getWindow().getDecorView()));
        w.findViewById(R.id.imageViewIcon).performClick();
        // Advancing 1000 ms gives the drawer time to open before its text is read.
        AppHost.advance(1000);
        assertTrue(texts(w.getWindow().getDecorView()).contains("正在等待车主应答"));
    }

    @Test
    public void myJourneyFromSideMenuListsFastCarOrdersAndAllPendingOrders() throws Exception {
        int id = AppHost.logIn("13900010003");
        // A fast-car order is made and then cancelled, and a hitch order to 宝安机场 stays pending.
        // The first tab must show only the cancelled fast-car row, and the pending tab only the
        // hitch order.
        String num = request(cb -> RequestManager.callExpress(0, id, "13900010003", 114.0579, 22.5431, 113.9534, 22.5405, 0, 20, "市民中心", "科技园", 0, 1, cb))
                .getJsonObject().optString("ordernum");
        request(cb -> RequestManager.cancel(0, num, 0, cb));
        request(cb -> RequestManager.generateOrder(id, "13900010003", "114.0579,22.5431", "113.8145,22.6394", 0, 80, "市民中心", "宝安机场", 0, cb));
        MainActivity m = AppHost.main();
        m.getLeftMenuFragment().getView().findViewById(R.id.tv_journey).performClick();
        Activity j = AppHost.nextStarted(m);
        assertEquals("我的行程", text(j, R.id.title));
        AppHost.await("the fast-car order", () -> ((ListView) j.findViewById(R.id.listview)).getCount() - 2 == 1);
        AppHost.advance(100);
        String rows = texts(j.findViewById(R.id.listview));
        assertTrue(rows, rows.contains("已取消\n市民中心\n科技园") && !rows.contains("宝安机场"));
        j.findViewById(R.id.tv_pending).performClick();
        AppHost.await("the pending order", () -> texts(j.findViewById(R.id.listview)).contains("宝安机场"));
        ListView list = j.findViewById(R.id.listview);
        rows = texts(list);
        assertTrue(rows, rows.contains("发布中\n市民中心\n宝安机场") && !rows.contains("科技园"));
        // Position 1 is the first order after the header; the detail opens with orderType "3".
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(j).getNextStartedActivity();
        assertEquals(OrderDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("orderType"));
    }

    @Test
    public void myJourneyCancelsAPendingOrderAndARefreshWithNoneLeftEmptiesTheList() throws Exception {
        int id = AppHost.logIn("13900010004");
        String num = request(cb -> RequestManager.generateOrder(id, "13900010004", "114.0579,22.5431", "113.8145,22.6394", 0, 80, "市民中心", "宝安机场", 0, cb))
                .getJsonObject().optString("ordernum");
        MainActivity m = AppHost.main();
        m.getLeftMenuFragment().getView().findViewById(R.id.tv_journey).performClick();
        Activity j = AppHost.nextStarted(m);
        j.findViewById(R.id.tv_pending).performClick();
        AppHost.await("the pending order", () -> texts(j.findViewById(R.id.listview)).contains("发布中\n市民中心\n宝安机场"));
        ListView list = j.findViewById(R.id.listview);
        // adapter.getView builds a fresh row whatever is on screen; it is rebuilt after the cancel
        // to read the new state.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_cancel).getVisibility());
        row.findViewById(R.id.tv_cancel).performClick();
        AppHost.await("cancelled", () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // The server holds the cancelled ride with state 8.
        assertEquals(8, AppHost.server().rides.byNum(num).state);
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("已取消\n市民中心\n宝安机场"));
        // pulled down: page 1 of the pending orders is empty now
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Drags from y 10 down to 580 in 20 px steps, then releases at 600. The refresh reloads
        // page 1, which is now empty, leaving only the header and footer.
        for (int y = 20; y < 600; y += 20) list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 10, 600, 0));
        AppHost.await("the emptied list", () -> list.getCount() - 2 == 0);
    }

    /** what the app's push service is asked to do: reconnect */
    public static class Reconnects {
        int asked;

        @Subscribe
        public void on(ReConnectNetty e) {
            asked++;
        }
    }

    @Test
    public void unlockingTheScreenAsksForANewPushConnectionOnlyWhenItWasLost() throws Exception {
        StubServer server = AppHost.server();
        int id = AppHost.logIn("13900010004");
        AppHost.main();
        // Waits until the server sees this user's push connection.
        AppHost.await("the push connection", () -> server.isConnected(id));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(AppHost.app(), MainActivity.class);
        // ActivityManager now reports one task whose top and base activity is MainActivity.
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Reconnects r = new Reconnects();
        EventBus.getDefault().register(r);
        // While the connection is up, an unlock posts no reconnect.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.advance(100);
        assertEquals(0, r.asked);
        // Closing the connection from the client side; once the server sees it lost, one unlock
        // posts exactly one reconnect, and the connection comes back.
        CoreService.mConnection.close();
        AppHost.await("the connection lost", () -> !server.isConnected(id));
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.advance(100);
        assertEquals(1, r.asked);
        AppHost.await("the push connection again", () -> server.isConnected(id));
    }
}
