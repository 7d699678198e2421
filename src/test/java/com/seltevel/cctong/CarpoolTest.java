/*
 * Drives the app's carpool main screen, search pages, trip lists and order details under
 * Robolectric against the StubServer that AppHost provides. Each test logs a user in with login,
 * opens screens through AppHost.start or main, acts by clicks and synthetic touches, waits with
 * AppHost.await, and then checks both the on-screen text and the orders the server recorded.
 * Orders come from the UI, from post to the server's REST paths, or from Rides.Order objects added
 * straight to the server's lists, and s.control moves them on. AppHost keeps one server for all
 * tests, so each test logs in with its own phone number. PayTask.paid is static, so every test
 * that sets it clears it in a finally block.
 */
package com.seltevel.cctong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.AoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.help.Tip;
import com.seltevel.cctong.activity.CarpoolStateActivity;
import com.seltevel.cctong.activity.CarpoolingOrderDetailActivity;
import com.seltevel.cctong.activity.CarpoolingSearchActivity;
import com.seltevel.cctong.activity.CostDetailActivity;
import com.seltevel.cctong.activity.LoginActivity;
import com.seltevel.cctong.activity.OrderDetail2Activity;
import com.seltevel.cctong.bean.Price;
import com.seltevel.cctong.custom.XListView;
import com.seltevel.cctong.dialog.SelectRouteDialog;
import com.seltevel.cctong.fragment.CarpoolingFragment;
import com.seltevel.cctong.util.GlobalData;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Carpool;
import stubserver.Rides;
import stubserver.StubServer;

/** 拼车 (首页默认标签) 与行程 */
@RunWith(RobolectricTestRunner.class)
public class CarpoolTest {
    /**
     * Next id for ride(): ids count up from 6060000, one per call, and the same number makes the
     * order num, e.g. T6060000.
     */
    private static int rideId = 6060000;

    /** 下单: 拖动地图定起点, 搜索页定终点, 人数, 出发时间 (滚轮), 价格, 呼叫后支付: 支付替身未付 -> 失败 */
    @Test
    public void carpoolOrder() throws Exception {
        // The first AppHost call in a test also drops the previous test's services, GlobalData and
        // EventBus singletons, so it runs before login stores anything.
        StubServer s = AppHost.server();
        int uid = login("13900000601");
        FragmentActivity main = main();
        ((MapView) main.findViewById(R.id.map)).getMap().animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(22.5357, 113.9737), 15, 0, 0)));
        // Moving the camera re-geocodes the centre under the pin, and the start field takes that
        // place's name.
        AppHost.await("start from the map", () -> text(main, R.id.tv_start).equals("世界之窗"));
        pick(main, R.id.tv_end, "深圳北站");
        // Price for the default one person; choosing two people right after doubles it (15.00 × 2
        // = 30.00), and the text updates at once, so no await is needed.
        AppHost.await("price", () -> text(main, R.id.price).equals("拼车费15.00元"));
        click(open(main, R.id.ll_people_count, "SelectNumberDialog"), "2人");
        assertEquals("拼车费30.00元", text(main, R.id.price));
        View date = open(main, R.id.ll_time, "SelectDateDlalog");
        // Two taps above the minute wheel's centre move the minute back two items, which gives a
        // time the dialog refuses as not later than now.
        tap(date.findViewById(R.id.wheel_view_minute), -1);
        tap(date.findViewById(R.id.wheel_view_minute), -1);
        date.findViewById(R.id.determine).performClick();
        assertEquals("选择的时间应大于当前的时间", ShadowToast.getTextOfLatestToast());
        // One item down on the month wheel moves the choice to the next day, as the "明天 " prefix
        // and the 20-hour check on startTime show.
        tap(date.findViewById(R.id.wheel_view_month), 1);
        date.findViewById(R.id.determine).performClick();
        assertTrue(text(main, R.id.tv_time), text(main, R.id.tv_time).startsWith("明天 "));
        // Opening the pay dialog from btn_call already creates the order on the server, so the
        // last order is read before paying.
        View pay = open(main, R.id.btn_call, "SelectPayMethodDialog");
        Carpool.Order o = last(s.carpool.orders);
        assertEquals(uid, o.userId);
        // o.start holds the district text from the geocode, and o.sadd holds the place name shown
        // in the start field.
        assertEquals("世界之窗 深圳市南山区 深圳北站 2 30.0", o.sadd + " " + o.start + " " + o.eadd + " " + o.people + " " + o.money);
        assertTrue(o.startTime > System.currentTimeMillis() + 20 * 3600000L);
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        // With PayTask.paid left false, Alipay reports failure; the call button stays on screen
        // and the order stays unpaid.
        AppHost.await("pay result", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.findViewById(R.id.btn_call).isShown());
        assertFalse(o.paid);
    }

    /** 地图拖到无区域, 无兴趣点, 也无门牌点的地方: 起点是格式化地址, 坐标是图钉下的地图中心 */
    @Test
    public void startWithoutStreetNumberPoint() throws Exception {
        StubServer s = AppHost.server();
        login("13900000609");
        FragmentActivity main = main();
        ((MapView) main.findViewById(R.id.map)).getMap().animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(22.5600, 114.0400), 15, 0, 0)));
        // Waits until the first geocode has replaced both the default and the loading text, so the
        // hand-made result below is not overwritten by a late one.
        AppHost.await("geocoded", () -> !text(main, R.id.tv_start).matches("市民中心|正在获取地址..."));
        // An address with no AOIs, no POIs and a street number without a point, so the start name
        // falls back to the formatted address.
        RegeocodeAddress bare = sdk(RegeocodeAddress.class, "广东省深圳市福田区红荔路", "深圳市", "福田区",
                new ArrayList<AoiItem>(), new ArrayList<PoiItem>(), sdk(StreetNumber.class, (LatLonPoint) null));
        // Result code 1000 is the code every direct SDK callback in these tests passes.
        carpooling(main).onRegeocodeSearched(sdk(RegeocodeResult.class, bare), 1000);
        assertEquals("广东省深圳市福田区红荔路", text(main, R.id.tv_start));
        pick(main, R.id.tv_end, "深圳北站");
        AppHost.await("price", () -> text(main, R.id.price).startsWith("拼车费"));
        open(main, R.id.btn_call, "SelectPayMethodDialog");
        Carpool.Order o = last(s.carpool.orders);
        // With no point in the result, the order's coordinates are the map centre the camera was
        // moved to (22.56, 114.04).
        assertEquals("22.56 114.04", o.slat + " " + o.slon);
    }

    /** 拼车搜索页: 自治区与省辖县级区的城市和区县; 没有坐标的提示 (公交线路) 不列出 */
    @Test
    public void carpoolSearchDistricts() throws Exception {
        AppHost.server();
        CarpoolingSearchActivity search = (CarpoolingSearchActivity) AppHost.start(new Intent(AppHost.app(), CarpoolingSearchActivity.class)).get();
        // The callback is fed directly: the bus-line tip has no point and is left out, so two rows
        // remain, each showing its name and its address.
        search.onGetInputtips(Arrays.asList(
                sdk(Tip.class, "红山公园", "红山路", "新疆维吾尔自治区乌鲁木齐市天山区", new LatLonPoint(43.80, 87.62)),
                sdk(Tip.class, "1路", "公交线路", "广东省深圳市福田区", (LatLonPoint) null),
                sdk(Tip.class, "木鱼镇", "木鱼镇", "湖北省神农架林区", new LatLonPoint(31.47, 110.40))), 1000);
        ViewGroup list = search.findViewById(R.id.ll_location_adaptive);
        assertEquals("红山公园\n红山路\n木鱼镇\n木鱼镇\n", AppHost.visibleTexts(list));
        list.getChildAt(0).performClick();
        Intent r = shadowOf(search).getResultIntent();
        // City and county are split out of the tip's district, e.g. "新疆维吾尔自治区乌鲁木齐市天山区" gives 乌鲁木齐市
        // and 天山区.
        assertEquals("乌鲁木齐市 天山区 43.8", r.getStringExtra("city") + " " + r.getStringExtra("county") + " " + r.getDoubleExtra("latitude", 0));
        list.getChildAt(2).performClick();
        r = shadowOf(search).getResultIntent();
        // A county-level district under a province has no city, so the city extra is empty and the
        // county is 神农架林区.
        assertEquals(" 神农架林区 木鱼镇", r.getStringExtra("city") + " " + r.getStringExtra("county") + " " + r.getStringExtra("location"));
    }

    /** 搜索页定起点; 两条线路 -> SelectRouteDialog: 不选不能确认, 选第二条后价格与下单都用它 */
    @Test
    public void twoRoutes() throws Exception {
        StubServer s = AppHost.server();
        login("13900000602");
        // Two routes with the same start and end make the price lookup return two choices, which
        // opens SelectRouteDialog instead of pricing at once.
        s.control("/stub/carpool/route/add", "start", "福田区会展线", "end", "宝安区机场快线", "price", "40");
        s.control("/stub/carpool/route/add", "start", "福田区会展线", "end", "宝安区机场慢线", "price", "25");
        FragmentActivity main = main();
        pick(main, R.id.tv_start, "会展中心");
        pick(main, R.id.tv_end, "宝安机场");
        AppHost.await("route dialog", () -> dialog(main, "SelectRouteDialog") != null);
        View routes = dialog(main, "SelectRouteDialog").getView();
        assertTrue(AppHost.visibleTexts(routes).contains("福田区会展线--宝安区机场快线\n￥40.00"));
        routes.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择路线！", ShadowToast.getTextOfLatestToast());
        routes.findViewById(R.id.rl_route_2).performClick();
        routes.findViewById(R.id.tv_confirm).performClick();
        // The chosen second route sets the price (25), while the start field keeps the searched
        // place, not the route's start.
        assertEquals("拼车费25.00元", text(main, R.id.price));
        assertEquals("会展中心", text(main, R.id.tv_start));
        open(main, R.id.btn_call, "SelectPayMethodDialog");
        Carpool.Order o = last(s.carpool.orders);
        assertEquals("会展中心 宝安区机场慢线 25.0", o.sadd + " " + o.end + " " + o.money);
    }

    /** 选线路时屏幕重建 (旋转): 重建的对话框没有线路和回调, 不崩, 自行关闭 */
    @Test
    public void routeDialogRecreated() throws Exception {
        login("13900000610");
        // The controller is kept so the activity can be recreated later, as a rotation would.
        ActivityController<? extends Activity> c = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        FragmentActivity main = (FragmentActivity) c.get();
        AppHost.await("start point", () -> text(main, R.id.tv_start).equals("市民中心"));
        // The dialog is shown on CarpoolingFragment's child manager, where dialog() looks, with
        // two empty Price objects.
        new SelectRouteDialog(Arrays.asList(new Price(), new Price())).show(carpooling(main).getChildFragmentManager(), "SelectRouteDialog");
        AppHost.await("route dialog", () -> dialog(main, "SelectRouteDialog") != null);
        // Recreation restores the dialog fragment without its routes or callback; advancing the
        // clock lets it close itself, and the lookup then goes to the new activity.
        c.recreate();
        FragmentActivity again = (FragmentActivity) c.get();
        AppHost.advance(1000);
        assertNull(dialog(again, "SelectRouteDialog"));
    }

    /** 已付款等待应答 (倒计时) -> 司机接单 (CP_U_PLUSH, 司机卡片) -> 到达 (SLL_USER_PUSH_ARREVR, 订单详情) */
    @Test
    public void driverSide() throws Exception {
        StubServer s = AppHost.server();
        int uid = login("13900000603");
        FragmentActivity main = main();
        pick(main, R.id.tv_end, "深圳北站");
        AppHost.await("price", () -> text(main, R.id.price).startsWith("拼车费"));
        View pay = open(main, R.id.btn_call, "SelectPayMethodDialog");
        Carpool.Order o = last(s.carpool.orders);
        pay.findViewById(R.id.rl_alipay).performClick();
        // PayTask.paid set to true makes the Alipay step succeed; the finally block clears it even
        // when the await fails.
        PayTask.paid = true;
        try {
            pay.findViewById(R.id.tv_confirm).performClick();
            AppHost.await("waiting", () -> text(main, R.id.tv_msg_1).equals("正在通知车辆"));
        } finally {
            PayTask.paid = false;
        }
        // The server marks the order paid, as a pay notice would, which starts the waiting state
        // with its countdown.
        s.wallet.notifyPaid(o.num);
        AppHost.advance(2000);
        assertTrue(visible(main).contains("等待应答"));
        // The countdown must read under ten minutes in the form 00:0m:ss.
        assertTrue(text(main, R.id.tv_msg_2), text(main, R.id.tv_msg_2).matches("剩余时间00:0\\d:\\d\\d"));
        // The accept push only reaches the app once its service has connected to the server for
        // this user.
        AppHost.await("push connection", () -> s.isConnected(uid));
        JSONObject d = (JSONObject) s.control("/stub/drivers/add", "type", "5", "name", "拼车赵师傅", "carnum", "粤B60301");
        // Accepting the order pushes to the app, which then shows the driver card with name and
        // plate.
        s.control("/stub/carpool/accept", "ordernum", o.num, "driverId", "" + d.getInt("driverId"));
        AppHost.await("driver card", () -> main.findViewById(R.id.driverHeadInfo).isShown());
        assertTrue(visible(main).contains("待司机送达"));
        assertTrue(AppHost.visibleTexts(main.findViewById(R.id.driverHeadInfo)).contains("拼车赵师傅 粤B60301\n"));
        s.control("/stub/carpool/arrive", "ordernum", o.num);
        // peekNextStartedActivity leaves the intent queued, so nextStarted can still take and
        // start it.
        AppHost.await("detail", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity detail = AppHost.nextStarted(main);
        assertTrue(detail instanceof CarpoolingOrderDetailActivity);
        assertTrue(visible(detail).contains("匿名评价司机"));
        // After arrival the main screen puts its end field back to the prompt text.
        assertEquals("你要去哪儿", text(main, R.id.tv_end));
    }

    /** 拼车订单详情 (行程 -> 拼车 -> 查看详情): 拨号, 司机主页, 投诉, 评价 (无内容不提交) */
    @Test
    public void carpoolDetail() throws Exception {
        StubServer s = AppHost.server();
        int uid = login("13900000604");
        // State 2: paid, accepted and arrived, but not yet evaluated, so the detail page offers
        // evaluation.
        Carpool.Order o = carpoolOrder(uid, 2);
        Activity travel = travel(main());
        travel.findViewById(R.id.tv_carpooling).performClick();
        AppHost.await("list", () -> visible(travel).contains("查看详情"));
        click(travel.getWindow().getDecorView(), "查看详情");
        Activity detail = AppHost.nextStarted(travel);
        AppHost.await("detail", () -> visible(detail).contains("匿名评价司机"));
        detail.findViewById(R.id.ib_phone).performClick();
        assertEquals("tel:" + o.d.phone, shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.headImage).performClick();
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(o.d.id + " 2", home.getIntExtra("driverId", 0) + " " + home.getIntExtra("role", 0));
        // The driver home is started from the intent already taken, since getNextStartedActivity
        // has removed it from the queue.
        Activity driverHome = AppHost.start(home).get();
        AppHost.await("driver home", () -> visible(driverHome).contains(o.d.name));
        detail.findViewById(R.id.right_btn).performClick();
        Activity complaint = AppHost.nextStarted(detail);
        ListView reasons = complaint.findViewById(R.id.listview);
        reasons.performItemClick(row(reasons, 0), 0, 0);
        // Counting first lets the test check that exactly one complaint was added.
        int before = s.rides.complaints.size();
        complaint.findViewById(R.id.confirm_btn).performClick();
        AppHost.await("complaint", complaint::isFinishing);
        JSONObject c = last(s.rides.complaints);
        assertEquals(before + 1, s.rides.complaints.size());
        // A carpool complaint carries order type 5 and the driver's id as coverId.
        assertEquals(o.id + " 5 " + o.d.id, c.getString("orderId") + " " + c.getString("orderType") + " " + c.getString("coverId"));
        ((RatingBar) detail.findViewById(R.id.rb_evaluation)).setRating(4);
        detail.findViewById(R.id.submit_evaluation).performClick();
        // A rating alone is refused; only with content does the evaluation move the order to state
        // 3 with score 4.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.et_content)).setText("准时");
        detail.findViewById(R.id.submit_evaluation).performClick();
        AppHost.await("evaluated", () -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3 4 准时", o.state + " " + o.escore + " " + o.content);
    }

    /** 订单详情没能载入 (订单不存在): 拨号, 头像, 投诉, 费用明细都不动作, 页面不崩 */
    @Test
    public void detailNotLoaded() throws Exception {
        AppHost.server();
        login("13900000611");
        // Order 999 is not on the server, so both detail pages fail to load and each shows the
        // same toast.
        Activity carpool = AppHost.start(new Intent(AppHost.app(), CarpoolingOrderDetailActivity.class).putExtra("orderId", 999)).get();
        Activity ride = AppHost.start(new Intent(AppHost.app(), OrderDetail2Activity.class).putExtra("orderId", 999).putExtra("orderType", "3")).get();
        // Waits for both toasts, because the two pages load at the same time.
        AppHost.await("failed loads", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        for (int id : new int[]{R.id.ib_phone, R.id.headImage, R.id.right_btn}) carpool.findViewById(id).performClick();
        for (int id : new int[]{R.id.ib_phone, R.id.headportrait, R.id.right_btn, R.id.ll_cost_detail}) ride.findViewById(id).performClick();
        // None of the clicks on an unloaded page may start an activity or close the page.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertFalse(carpool.isFinishing() || ride.isFinishing());
    }

    /** 联系客服: 未登录先登录, 登录后拨平台电话 */
    @Test
    public void platformPhone() throws Exception {
        GlobalData.getInstance().saveUserId("");
        FragmentActivity main = main();
        // With an empty user id, the service button opens LoginActivity instead of dialling.
        main.findViewById(R.id.btn_delivery).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login("13900000605");
        main.findViewById(R.id.btn_delivery).performClick();
        // The number dialled is the platPhone that login stored in the login message.
        assertEquals("tel:" + StubServer.PLAT_PHONE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** 行程: 快车列表分页 (加载更多到底, 下拉刷新), 删除订单; 代驾列表 */
    @Test
    public void tripLists() throws Exception {
        int uid = login("13900000606");
        FragmentActivity main = main();
        // Twelve fast-ride orders (type 0): the last is in state 7, the rest in state 6, plus one
        // designated-driving order (type 3) in state 5.
        for (int i = 0; i < 12; i++) ride(uid, "0", i == 11 ? 7 : 6, "快车起点" + i);
        ride(uid, "3", 5, "代驾起点");
        Activity travel = travel(main);
        XListView list = travel.findViewById(R.id.listview);
        // The adapter count includes XListView's header and footer, so 12 means a header, ten rows
        // and a footer; position 11 is the footer.
        AppHost.await("page 1", () -> list.getAdapter().getCount() == 12);
        View footer = row(list, 11);
        click(footer, "加载更多");
        // The second page brings in the last two orders: 1 + 12 + 1 = 14.
        AppHost.await("page 2", () -> list.getAdapter().getCount() == 14);
        click(footer, "加载更多");
        AppHost.await("no more", () -> AppHost.visibleTexts(footer).equals("没有更多了\n"));
        pull(list);
        // A pull-down refresh goes back to the first page, so the count is 12 again.
        AppHost.await("refresh", () -> list.getAdapter().getCount() == 12);
        View first = row(list, 1);
        // Position 1 is the newest order, the one in state 7, shown as 已完成.
        assertTrue(AppHost.visibleTexts(first).contains("已完成\n快车起点11\n"));
        first.findViewById(R.id.tv_delete).performClick();
        AppHost.await("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppHost.visibleTexts(row(list, 1)).contains("快车起点11"));
        // The server's own list (up to 20 rows) no longer has the deleted order.
        assertFalse(post("app/sslUser/orderSLL", "userId", "" + uid, "type", "0", "rows", "20").toString().contains("快车起点11"));
        travel.findViewById(R.id.tv_designated).performClick();
        AppHost.await("designated", () -> visible(travel).contains("待支付\n代驾起点\n"));
        assertFalse(visible(travel).contains("快车起点"));
    }

    /** 拼车行程: 等待应答 (倒计时), 待送达 (司机卡片, 联系司机), 删除已完成的订单 */
    @Test
    public void carpoolTrips() throws Exception {
        int uid = login("13900000607");
        // Three orders: evaluated (state 3), accepted (state 1) and unpaid (state 0).
        Carpool.Order done = carpoolOrder(uid, 3), taken = carpoolOrder(uid, 1);
        carpoolOrder(uid, 0);
        Activity travel = travel(main());
        travel.findViewById(R.id.tv_carpooling).performClick();
        AppHost.await("list", () -> visible(travel).contains("等待应答"));
        ListView list = travel.findViewById(R.id.listview);
        // The list shows the unpaid order first; opening it starts CarpoolStateActivity with the
        // countdown.
        list.performItemClick(row(list, 1), 1, 0);
        Activity waiting = AppHost.nextStarted(travel);
        assertTrue(waiting instanceof CarpoolStateActivity);
        AppHost.await("countdown", () -> visible(waiting).matches("(?s)返回\n等待应答\n正在通知车辆\n剩余时间00:59:\\d\\d\n.*"));
        list.performItemClick(row(list, 2), 2, 0);
        Activity going = AppHost.nextStarted(travel);
        AppHost.await("driver", () -> visible(going).contains("待司机送达\n" + taken.d.name + " " + taken.d.carnum));
        click(row(list, 2), "联系司机");
        assertEquals("tel:" + taken.d.phone, shadowOf(travel).getNextStartedActivity().getDataString());
        // Row 3 is the evaluated order; deleting it leaves an adapter count of 4 and sets the
        // server's deleted flag.
        click(row(list, 3), "删除订单");
        AppHost.await("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(done.deleted);
    }

    /** 历史订单详情 (行程 -> 代驾行): 支付 (未选方式, 支付宝未付, 现金), 评价, 费用明细, 投诉 */
    @Test
    public void historyDetail() throws Exception {
        StubServer s = AppHost.server();
        int uid = login("13900000608");
        FragmentActivity main = main();
        Rides.Order o = ride(uid, "3", 5, "代驾历史");
        // A driver from the server's list lets the detail show a driver and fill the complaint's
        // coverId.
        o.d = s.rides.drivers.get(0);
        Activity travel = travel(main);
        travel.findViewById(R.id.tv_designated).performClick();
        AppHost.await("list", () -> visible(travel).contains("代驾历史"));
        ListView list = travel.findViewById(R.id.listview);
        list.performItemClick(row(list, 1), 1, 0);
        Activity detail = AppHost.nextStarted(travel);
        AppHost.await("detail", () -> visible(detail).contains("订单状态：未支付"));
        detail.findViewById(R.id.submit_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.rl_alipay).performClick();
        detail.findViewById(R.id.submit_pay).performClick();
        AppHost.await("alipay", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed Alipay payment leaves the order in state 5; cash then moves it to 6, and the
        // evaluation moves it to 7.
        assertEquals(5, o.state);
        detail.findViewById(R.id.rl_cash).performClick();
        detail.findViewById(R.id.submit_pay).performClick();
        AppHost.await("cash", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, o.state);
        assertTrue(visible(detail).contains("订单状态：已支付"));
        ((RatingBar) detail.findViewById(R.id.rb_evaluation)).setRating(3);
        ((EditText) detail.findViewById(R.id.et_content)).setText("还行");
        detail.findViewById(R.id.submit_evaluation).performClick();
        AppHost.await("evaluated", () -> o.state == 7);
        detail.findViewById(R.id.ll_cost_detail).performClick();
        Activity cost = AppHost.nextStarted(detail);
        assertTrue(cost instanceof CostDetailActivity);
        // The cost page shows the 35 that ride() set as both paymoney and ordermoney.
        assertTrue(visible(cost).contains("35.0"));
        detail.findViewById(R.id.right_btn).performClick();
        Intent c = shadowOf(detail).getNextStartedActivity();
        // The complaint intent carries the order type of this designated-driving order (3) and the
        // driver as coverId.
        assertEquals(o.id + " 3 " + o.d.id, c.getIntExtra("orderId", 0) + " " + c.getIntExtra("orderType", 0) + " " + c.getIntExtra("coverId", 0));
    }

    /** 行程结束待支付 (状态 4) 的订单: 付款后评的星数随评价提交 */
    @Test
    public void unpaidTripRatedAfterPaying() throws Exception {
        StubServer s = AppHost.server();
        int uid = login("13900000612");
        // State 4 is a finished trip that is not yet paid; the star rating given after paying must
        // reach the server with the evaluation.
        Rides.Order o = ride(uid, "0", 4, "快车待支付");
        o.d = s.rides.drivers.get(0);
        Activity detail = AppHost.start(new Intent(AppHost.app(), OrderDetail2Activity.class).putExtra("orderId", o.id).putExtra("orderType", "0")).get();
        AppHost.await("detail", () -> visible(detail).contains("订单状态：未支付"));
        detail.findViewById(R.id.rl_alipay).performClick();
        PayTask.paid = true;
        try {
            detail.findViewById(R.id.submit_pay).performClick();
            AppHost.await("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.paid = false;
        }
        o.state = 6; // the pay platform's notice (Wallet.notifyPaid takes state 5 only)
        ((RatingBar) detail.findViewById(R.id.rb_evaluation)).setRating(4);
        ((EditText) detail.findViewById(R.id.et_content)).setText("不错");
        detail.findViewById(R.id.submit_evaluation).performClick();
        AppHost.await("evaluated", () -> o.state == 7);
        assertEquals(4, o.escore);
    }

    /**
     * Unlike AppHost.logIn, stores a login message with userId and platPhone, which the service
     * button dials.
     */
    private static int login(String phone) throws Exception {
        int id = AppHost.server().accounts.loginUser(phone);
        GlobalData.getInstance().saveUserId("" + id);
        Map<String, Object> m = new HashMap<>();
        m.put("userId", "" + id);
        m.put("platPhone", StubServer.PLAT_PHONE);
        GlobalData.getInstance().saveLoginMessage(m);
        return id;
    }

    /** the main screen on its default tab (拼车), located */
    private static FragmentActivity main() {
        FragmentActivity main = (FragmentActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class)).get();
        // The start field can be missing until the carpool fragment is inflated, hence the null
        // check before reading it.
        AppHost.await("start point", () -> main.findViewById(R.id.tv_start) != null && text(main, R.id.tv_start).equals("市民中心"));
        return main;
    }

    /** the carpool tab's fragment */
    private static CarpoolingFragment carpooling(FragmentActivity main) {
        // Returns null when the main screen holds no CarpoolingFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof CarpoolingFragment) return (CarpoolingFragment) f;
        return null;
    }

    /** an AMap search object with these fields (the stand-in's constructors are package-private) */
    private static <T> T sdk(Class<T> c, Object... args) throws Exception {
        // Picks the first declared constructor with as many parameters as arguments, without
        // checking types, so the arguments must fit that constructor.
        for (Constructor<?> k : c.getDeclaredConstructors()) {
            if (k.getParameterCount() == args.length) {
                k.setAccessible(true);
                return c.cast(k.newInstance(args));
            }
        }
        throw new NoSuchMethodException(c.getName());
    }

    /** 行程 from the side menu */
    private static Activity travel(Activity main) {
        main.findViewById(R.id.tv_trip).performClick();
        return AppHost.nextStarted(main);
    }

    /** the dialog this entry opens */
    private static View open(FragmentActivity main, int entry, String tag) {
        // Clicks the entry, waits until the dialog fragment with this tag exists, then returns its
        // view.
        main.findViewById(entry).performClick();
        AppHost.await(tag, () -> dialog(main, tag) != null);
        return dialog(main, tag).getView();
    }

    private static DialogFragment dialog(FragmentActivity main, String tag) {
        // These dialogs live in CarpoolingFragment's child manager, not the activity's; null when
        // the fragment or the tag is absent.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CarpoolingFragment) return (DialogFragment) f.getChildFragmentManager().findFragmentByTag(tag);
        return null;
    }

    /** a place through SearchActivity, as the entry (tv_start / tv_end) opens it */
    private static void pick(Activity main, int entry, String keyword) {
        main.findViewById(entry).performClick();
        // Takes the intent the entry started, so the result can be sent back with the same
        // request.
        Intent r = shadowOf(main).getNextStartedActivity();
        Activity search = AppHost.start(r).get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText(keyword);
        ViewGroup list = search.findViewById(R.id.ll_location_adaptive);
        // Tips come back asynchronously after the keyword is set; the first row is chosen.
        AppHost.await("tips", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Returns the search page's result to the main screen, as finishing the search would.
        shadowOf(main).receiveResult(r, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** a carpool order of the user through the server's API, taken to this state by the stand-in's control */
    private static Carpool.Order carpoolOrder(int uid, int state) throws Exception {
        StubServer s = AppHost.server();
        // Creates a one-person order through the app's call API, starting one hour from now.
        post("app/sslUser/call", "userId", "" + uid, "startNum", "1", "start", "深圳市福田区", "end", "深圳市南山区",
                "startLocation", "市民中心", "endLocation", "世界之窗", "startTime", "" + (System.currentTimeMillis() + 3600000));
        Carpool.Order o = last(s.carpool.orders);
        // Each higher state adds a step: above 0 paid and accepted by a new driver, above 1
        // arrived, above 2 evaluated with score 5.
        if (state > 0) {
            s.wallet.notifyPaid(o.num);
            JSONObject d = (JSONObject) s.control("/stub/drivers/add", "type", "5");
            s.control("/stub/carpool/accept", "ordernum", o.num, "driverId", "" + d.getInt("driverId"));
        }
        if (state > 1) s.control("/stub/carpool/arrive", "ordernum", o.num);
        if (state > 2) post("app/evaluate/addEvaluate", "userId", "" + uid, "orderId", "" + o.id, "orderType", "5", "score", "5", "content", "好");
        return o;
    }

    /** a finished ride order of the user, as the server keeps it */
    private static Rides.Order ride(int uid, String type, int state, String start) throws Exception {
        Rides.Order o = new Rides.Order();
        o.id = rideId++;
        o.userId = uid;
        o.type = type;
        o.state = state;
        o.sadd = start;
        o.eadd = "世界之窗";
        o.num = "T" + o.id;
        o.addTime = System.currentTimeMillis();
        // The same amount for paid and ordered money; historyDetail checks it on the cost page.
        o.paymoney = o.ordermoney = 35;
        AppHost.server().rides.orders.add(o);
        return o;
    }

    private static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        // kv alternates names and values; each pair is appended as "&name=value", with the value
        // form-encoded.
        for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().base + "/rest/" + path).openConnection();
        c.setDoOutput(true);
        // substring(1) drops the leading '&', e.g. ("a","1","b","x y") is sent as "a=1&b=x+y".
        c.getOutputStream().write(b.substring(1).getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    private static <T> T last(java.util.List<T> l) {
        // The list must not be empty.
        return l.get(l.size() - 1);
    }

    /** the list's row at this position, as its adapter makes it */
    private static View row(ListView list, int position) {
        // Asks the adapter for the row with no view to reuse; this includes the header and footer
        // when the adapter wraps them.
        return list.getAdapter().getView(position, null, list);
    }

    /** drags the list down from its top and lets go */
    private static void pull(View list) {
        // Down at y 10, moves every 20 px up to 580, and up at 600, with event times from 0 to 700
        // ms.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 20; y < 600; y += 20) list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    /** taps the item below (1) or above (-1) the wheel's centre */
    private static void tap(View wheel, int n) {
        // Centre plus n thirds of the height, e.g. height 300 and n = -1 gives y = 150 - 100 = 50.
        float y = wheel.getHeight() / 2f + n * wheel.getHeight() / 3f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView; any other type throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String visible(Activity a) {
        return AppHost.visibleTexts(a.getWindow().getDecorView());
    }

    /** clicks the views showing this text */
    private static void click(View v, String text) {
        // Clicks every TextView whose text matches exactly, visible or not, and searches all
        // children of each group.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), text);
        }
    }
}
