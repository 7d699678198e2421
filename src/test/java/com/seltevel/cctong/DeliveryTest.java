/*
 * Drives the delivery screens under Robolectric against the server AppHost provides, then checks
 * both what the screens show and the orders that server records. Helpers log a user in by storing
 * the id in GlobalData, open the 配送 tab and wait for its goods and address, place orders through
 * RequestManager directly, and open my deliveries, one of its tabs or the first row's detail.
 * Paying, assigning and completing an order go through the server's wallet and control calls
 * before the screens are reopened. PayTask.paid is a static switch that each test leaves false
 * when it ends.
 */
package com.seltevel.cctong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.seltevel.cctong.activity.LoginActivity;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Delivery;

/** The 配送 tab's order and payment, my deliveries from the side menu, the courier through the stand-in's control. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    private static int login(String phone) throws Exception {
        // The server's accounts log the phone in and return the id, which is stored as a string in
        // GlobalData; that stored id is how the app sees a logged-in user, so this can run before
        // or in the middle of a flow.
        int id = AppHost.server().accounts.loginUser(phone);
        GlobalData.getInstance().saveUserId("" + id);
        return id;
    }

    private static String texts(Activity a) {
        // Joins the visible texts of the whole window, so one contains() can match several lines
        // at once, each text separated by a newline.
        return AppHost.visibleTexts(a.getWindow().getDecorView());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** the 配送 tab of the main screen, its goods loaded and the position found */
    private static ViewGroup deliveryTab(MainActivity m) {
        // The wait ends only when the goods container exists, holds six children and the address
        // text is filled, so callers never see a half-loaded form.
        m.getContentFragment().getView().findViewById(R.id.tv_delivery).performClick();
        AppHost.await("goods and position", () -> m.findViewById(R.id.ll_delivery_goods) != null
                && ((ViewGroup) m.findViewById(R.id.ll_delivery_goods)).getChildCount() == 6 && text(m, R.id.tv_address).length() > 0);
        return m.findViewById(R.id.ll_delivery_goods);
    }

    private static void plus(ViewGroup goods, int item, int times) {
        // Goods rows sit at even child indices, so item 2 is child 4. Within a row's add_sub_view,
        // child 2 is the plus button and child 1 the count text, as the last check of the second
        // test reads. Each click adds one.
        for (int i = 0; i < times; i++) ((ViewGroup) goods.getChildAt(item * 2).findViewById(R.id.add_sub_view)).getChildAt(2).performClick();
    }

    private static Delivery.Order newest(int userId) throws Exception {
        Delivery.Order r = null;
        // Keeps the last match over all orders the server holds, so a user with several orders
        // gets the latest placed; null when the user has none.
        for (Delivery.Order o : AppHost.server().delivery.orders) if (o.userId == userId) r = o;
        return r;
    }

    /** an order placed as the 配送 tab places it (one 桶装水) */
    private static String order(int userId) {
        // A one-element array lets the anonymous callback hand back the order number; null means
        // no answer yet, which the wait below relies on.
        String[] num = {null};
        // Same arguments on every call: one 桶装水 (id 2) to 会展中心 at fixed coordinates, so each call
        // adds one unpaid order for userId.
        RequestManager.priceOk(userId, "会展中心", 114.0553, 22.5333, "[{\"proname\":\"桶装水\",\"id\":2,\"number\":1}]", 18, 0, "福田区", "深圳市",
                new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData r) {
                        num[0] = r.getJsonObject().optString("orderNum");
                    }
                });
        AppHost.await("order placed", () -> num[0] != null);
        return num[0];
    }

    /** my deliveries from the side menu, its first tab showing rows orders */
    private static Activity myDeliveries(MainActivity m, int rows) {
        m.getLeftMenuFragment().getView().findViewById(R.id.tv_delivery).performClick();
        Activity a = AppHost.nextStarted(m);
        tab(a, R.id.tv_all_order, rows);
        return a;
    }

    private static ListView tab(Activity a, int tab, int rows) {
        a.findViewById(tab).performClick();
        // The list holds two positions that are not orders: a header at 0 and the load-more footer
        // at the end. So rows orders means getCount() - 2 == rows, and an empty list has a count
        // of 2.
        AppHost.await(rows + " rows", () -> ((ListView) a.findViewById(R.id.listview)).getCount() - 2 == rows);
        return a.findViewById(R.id.listview);
    }

    /** the detail of the first row */
    private static Activity detail(Activity list, String shows) {
        ListView lv = list.findViewById(R.id.listview);
        // Position 1 is the first order, because position 0 is the header.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Activity d = AppHost.nextStarted(list);
        AppHost.await(shows, () -> texts(d).contains(shows));
        return d;
    }

    @Test
    public void orderGoodsFromTheTabLoggingInFirstAndPaymentNotMade() throws Exception {
        MainActivity m = AppHost.main();
        ViewGroup goods = deliveryTab(m);
        assertTrue(AppHost.visibleTexts(goods).contains("矿泉水\n550ml×24瓶/箱\n￥30.00"));
        plus(goods, 0, 2);
        plus(goods, 2, 1);
        // Two of the first good at 30.00 make 60.00, so the single third good adds 8.50 to reach
        // 68.50.
        assertEquals("合计￥68.50", text(m, R.id.tv_price));

        m.findViewById(R.id.rl_address).performClick();
        // The search screen is started by hand from the intent the main screen asked for, and its
        // result is fed back with receiveResult below.
        Intent searchIntent = shadowOf(m).getNextStartedActivity();
        Activity search = AppHost.start(searchIntent).get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("会展");
        ViewGroup tips = search.findViewById(R.id.ll_location_adaptive);
        AppHost.await("places", () -> tips.getChildCount() > 0);
        tips.getChildAt(0).performClick();
        shadowOf(m).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("会展中心", text(m, R.id.tv_address));

        m.findViewById(R.id.rl_alipay).performClick();
        // Submitting with no user logged in only starts LoginActivity; no order is placed yet.
        m.findViewById(R.id.submit_pay).performClick();
        Intent loginIntent = shadowOf(m).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        int userId = login("13900000701");
        // The login result comes back with code 104 and no data; the user id is already stored by
        // login(), so the same submit then goes through.
        shadowOf(m).receiveResult(loginIntent, 104, null);
        m.findViewById(R.id.submit_pay).performClick();
        // With PayTask.paid left false, the Alipay step fails, yet the order is already recorded
        // on the server, which the checks below read.
        AppHost.await("the pay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Delivery.Order o = newest(userId);
        assertEquals("会展中心", o.land);
        assertEquals(68.5, o.money, 0.001);
        // payType is 0 for Alipay here and 1 for WeChat in the next test; a failed payment leaves
        // the total on screen.
        assertEquals(0, o.payType);
        assertEquals("合计￥68.50", text(m, R.id.tv_price));
    }

    @Test
    public void submitChecksGoodsThenPayMethodWeChatUnpaidAndAPaidOrderClearsTheForm() throws Exception {
        int userId = login("13900000702");
        MainActivity m = AppHost.main();
        ViewGroup goods = deliveryTab(m);
        // The checks run in order, goods first and then the pay method, and each failed check only
        // shows a toast.
        m.findViewById(R.id.submit_pay).performClick();
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        plus(goods, 1, 2);
        m.findViewById(R.id.submit_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        m.findViewById(R.id.rl_weixin).performClick();
        m.findViewById(R.id.submit_pay).performClick();
        // The WeChat path ends with an activity started and a 支付失败 toast, and the order is still
        // recorded with payType 1.
        AppHost.await("the WeChat answer", () -> AppHost.nextStarted(m) != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, newest(userId).payType);
        m.findViewById(R.id.rl_alipay).performClick();
        // A static switch read by PayTask; the finally block restores it so later tests still see
        // failed payments.
        PayTask.paid = true;
        try {
            m.findViewById(R.id.submit_pay).performClick();
            AppHost.await("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PayTask.paid = false;
        }
        // Two of the second good give 36.00, so it costs 18.00 each.
        assertEquals(36.0, newest(userId).money, 0.001);
        // After a paid order the form reloads: six goods children and the address filled again,
        // the total back to 0.00 and the second good's counter back to 0.
        AppHost.await("the form cleared", () -> goods.getChildCount() == 6 && text(m, R.id.tv_address).length() > 0);
        assertEquals("合计￥0.00", text(m, R.id.tv_price));
        assertEquals("0", ((TextView) ((ViewGroup) goods.getChildAt(2).findViewById(R.id.add_sub_view)).getChildAt(1)).getText().toString());
    }

    @Test
    public void myDeliveriesTabsPagesAndDeleteADoneOrder() throws Exception {
        int userId = login("13900000703");
        // Ten unpaid orders plus one that is paid, assigned and completed through the server's
        // control paths, so the all-orders tab has 11 orders over pages of ten.
        for (int i = 0; i < 10; i++) order(userId);
        String done = order(userId);
        AppHost.server().wallet.notifyPaid(done);
        AppHost.server().control("/stub/delivery/assign", "orderNum", done);
        AppHost.server().control("/stub/delivery/complete", "orderNum", done);
        MainActivity m = AppHost.main();
        Activity a = myDeliveries(m, 10);
        ListView all = a.findViewById(R.id.listview);
        ((ViewGroup) all.getAdapter().getView(all.getCount() - 1, null, all)).getChildAt(0).performClick();
        AppHost.await("page 2", () -> all.getCount() - 2 == 11);
        // The pending tab shows the ten unpaid orders, and the completed tab only the done one.
        tab(a, R.id.tv_pending, 10);
        ListView doneList = tab(a, R.id.tv_completed, 1);
        assertTrue(texts(a).contains("已完成\n领取地：会展中心\n配送物品：桶装水 1件\n删除订单"));
        doneList.getChildAt(1).findViewById(R.id.tv_action).performClick();
        // A count of 2 means only the header and footer remain.
        AppHost.await("deleted", () -> doneList.getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(newest(userId).deleted);
        // Reopening still fills a first page of ten after the delete.
        myDeliveries(m, 10);
    }

    @Test
    public void myDeliveriesLoadMoreAfterAFailedPageAsksForItAgain() throws Exception {
        int userId = login("13900000705");
        for (int i = 0; i < 11; i++) order(userId);
        Activity a = myDeliveries(AppHost.main(), 10);
        ListView all = a.findViewById(R.id.listview);
        // Only the next myOrder request fails, with 服务器繁忙 as its message. The second click must
        // ask for page 2 again, and then all 11 show.
        AppHost.server().failNext("app/userDel/myOrder", "服务器繁忙");
        ((ViewGroup) all.getAdapter().getView(all.getCount() - 1, null, all)).getChildAt(0).performClick();
        AppHost.await("the failed page", () -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        ((ViewGroup) all.getAdapter().getView(all.getCount() - 1, null, all)).getChildAt(0).performClick();
        AppHost.await("page 2", () -> all.getCount() - 2 == 11);
    }

    @Test
    public void courierAssignedAndCompletedByTheBackOfficeIsSeenAndDialled() throws Exception {
        int userId = login("13900000704");
        String num = order(userId);
        MainActivity m = AppHost.main();
        // Unpaid and unassigned, the detail shows 待完成 with no courier and no contact button.
        Activity d = detail(myDeliveries(m, 1), "待完成");
        assertTrue(texts(d).contains("系统暂未分配派送员"));
        assertFalse(texts(d).contains("联系派送员"));

        AppHost.server().wallet.notifyPaid(num);
        // Paid, then assigned with a name and phone. The pending row's action button dials that
        // phone straight from the list.
        AppHost.server().control("/stub/delivery/assign", "orderNum", num, "name", "王师傅", "phone", "13711112222");
        Activity a = myDeliveries(m, 1);
        ListView pending = tab(a, R.id.tv_pending, 1);
        pending.getChildAt(1).findViewById(R.id.tv_action).performClick();
        assertEquals("tel:13711112222", shadowOf(a).getNextStartedActivity().getDataString());
        d = detail(a, "王师傅");
        d.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13711112222", dial.getDataString());

        AppHost.server().control("/stub/delivery/complete", "orderNum", num);
        a = myDeliveries(m, 1);
        d = detail(a, "已完成");
        // Once completed, the detail shows the confirm time and hides the call button.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_comfirm_time).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_call).getVisibility());
        d.findViewById(R.id.tv_delete).performClick();
        // d is reassigned above, so the lambda needs this effectively final copy; deleting from
        // the detail finishes it and marks the server's order deleted.
        Activity shown = d;
        AppHost.await("deleted", shown::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(newest(userId).deleted);
    }
}
