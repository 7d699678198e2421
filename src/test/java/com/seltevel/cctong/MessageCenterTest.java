/*
 * Drives the message centre in Robolectric against the test server. Each test seeds notices and
 * per-user messages through the server's control paths, opens the centre from the main screen's
 * right title button, and waits on visible texts or list counts with AppHost.await. rows and
 * loadMore both read the centre's ListView: rows counts only the wrapped adapter's items, and
 * loadMore clicks the row at the outer adapter's last position. loadMoreAfterAFailure makes the
 * server fail one load-more, checks its toast, then loads again and expects the full count.
 */
package com.seltevel.cctong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.seltevel.cctong.activity.LoginActivity;
import com.seltevel.cctong.util.GlobalData;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Messages;
import stubserver.StubServer;

/** The message centre from the main screen's right title button: notices (read marks, the notice page) and system messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    private static String texts(Activity a) {
        return AppHost.visibleTexts(a.getWindow().getDecorView());
    }

    /** the number of items in the list shown */
    private static int rows(Activity a) {
        ListView lv = a.findViewById(R.id.listview);
        // The ListView hands out a HeaderViewListAdapter, so the wrapped adapter's count leaves
        // out the load-more row; the cast relies on the list having a header or footer view.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void loadMore(Activity a) {
        // The row at the outer adapter's last position is the load-more row, and its first child
        // takes the click.
        ListView lv = a.findViewById(R.id.listview);
        ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
    }

    /** a load-more that the server fails, then one more: the list holds n items */
    private static void loadMoreAfterAFailure(StubServer s, Activity a, String path, int n) {
        // Clearing the toasts first means the awaited latest toast can only come from this failed
        // request.
        ShadowToast.reset();
        s.failNext(path, "服务器繁忙");
        loadMore(a);
        AppHost.await("the failure", () -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // The second load must fetch the same page again, so reaching n items shows the failed
        // page was not skipped.
        loadMore(a);
        AppHost.await(n + " items", () -> rows(a) == n);
    }

    @Test
    public void noticesAreMarkedReadAndOpenTheirPageAndSystemMessagesShow() throws Exception {
        StubServer s = AppHost.server();
        MainActivity m = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class)).get();
        m.getContentFragment().getView().findViewById(R.id.right_btn).performClick();
        // With no user saved yet, the button starts LoginActivity instead of the centre.
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        int userId = s.accounts.loginUser("13900000711");
        // The id is saved in GlobalData, so the app's requests from here on carry this user.
        GlobalData.getInstance().saveUserId("" + userId);
        s.control("/stub/notice/add", "title", "春节服务通知", "mark", "春节期间配送照常", "content", "除夕当天配送至18点。");
        s.control("/stub/message/add", "userId", "" + userId, "title", "配送完成", "content", "您的配送订单已送达");
        m.getContentFragment().getView().findViewById(R.id.right_btn).performClick();
        Activity center = AppHost.nextStarted(m);
        AppHost.await("notices", () -> texts(center).contains("春节服务通知\n春节期间配送照常"));

        ListView list = center.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity page = AppHost.nextStarted(center);
        // The notice just added is the last one in the server's list.
        Messages.Notice notice = s.messages.notices.get(s.messages.notices.size() - 1);
        // The read mark is checked on the server: the notice's readBy set must gain this user's
        // id.
        AppHost.await("marked read", () -> notice.readBy.contains(userId));
        assertTrue(texts(page).contains("公告详情"));
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The shadow WebView only records the URL, so the page is fetched directly to check that
        // it carries the notice content.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("除夕当天配送至18点。"));

        center.findViewById(R.id.tv_system_msg).performClick();
        AppHost.await("system messages", () -> texts(center).contains("配送完成\n您的配送订单已送达"));
    }

    @Test
    public void noticesAndSystemMessagesLoadAFailedPageAgain() throws Exception {
        StubServer s = AppHost.server();
        int userId = AppHost.logIn("13900000712");
        for (int i = 1; i <= 11; i++) {
            s.control("/stub/notice/add", "title", "通知" + i);
            s.control("/stub/message/add", "userId", "" + userId, "title", "消息" + i);
        }
        // Other notices may already be on the server, so after two pages of 10 the list holds all
        // of them, up to 20.
        int notices = Math.min(s.messages.notices.size(), 20);
        MainActivity m = AppHost.main();
        m.getContentFragment().getView().findViewById(R.id.right_btn).performClick();
        Activity center = AppHost.nextStarted(m);
        // The first page holds 10 rows.
        AppHost.await("notices", () -> rows(center) == 10);
        loadMoreAfterAFailure(s, center, "admin/notice/getNotice", notices);

        center.findViewById(R.id.tv_system_msg).performClick();
        AppHost.await("system messages", () -> texts(center).contains("消息11"));
        // All 11 messages belong to this user, so after the second page the list holds 11.
        loadMoreAfterAFailure(s, center, "app/message/getMessList", 11);
    }
}
