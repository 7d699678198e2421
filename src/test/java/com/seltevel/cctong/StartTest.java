/*
 * Checks the app's start under Robolectric against a StubServer: launcher to main screen, the
 * start screen's back press, loading and message dialogs, permission warnings, the offline notice,
 * the push connection and the netty socket clients, the title button and the tabs. Most tests call
 * AppHost.server and, where needed, AppHost.logIn before a screen is started, so the app finds the
 * server and a user. Socket tests use real time with Thread.sleep and count threads named
 * nioEventLoopGroup-, which Netty gives its event loop threads by default.
 */
package com.seltevel.cctong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevel.cctong.activity.LoginActivity;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.dialog.MessageDialog;
import com.seltevel.cctong.dialog.ProgressDialogFragment;
import com.seltevel.cctong.netty.CoreService;
import com.seltevel.cctong.netty.SocketService;
import com.seltevel.cctong.netty.Socttest;
import com.seltevel.cctong.fragment.CarpoolingFragment;
import com.seltevel.cctong.fragment.DeliveryFragment;
import com.seltevel.cctong.fragment.DesignatedDriverFragment;
import com.seltevel.cctong.fragment.FastTrainFragment;
import com.seltevel.cctong.util.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import io.netty.channel.Channel;

import stubserver.Rides;
import stubserver.StubServer;

/** Issue 3: the app starts, the main screen's title buttons, tabs and the offline notice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.navigate_container);
    }

    @Test
    public void launcherLeadsToMainScreenOnCarpoolingWithPushConnection() throws Exception {
        StubServer server = AppHost.server();
        int id = AppHost.logIn("13900000301");
        Activity splash = AppHost.launch().get();
        AppHost.await("the move to the main screen", () -> {
            AppHost.advance(500);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        MainActivity main = (MainActivity) AppHost.nextStarted(splash);
        // The start screen must finish as it hands over, so back on the main screen does not
        // return to it.
        assertTrue(splash.isFinishing());
        AppHost.await("the carpooling tab", () -> shown(main) instanceof CarpoolingFragment);
        AppHost.await("the push connection", () -> server.isConnected(id));
    }

    @Test
    public void backOnTheStartPageBeforeItsDelayOpensNoMainScreen() throws Exception {
        AppHost.server();
        ActivityController<? extends Activity> c = AppHost.launch();
        Activity splash = c.get();
        ImageView image = splash.findViewById(R.id.iv_start);
        // Back is pressed only after the start image has loaded, so the start screen is fully up
        // when the user leaves it.
        AppHost.await("the start image", () -> image.getDrawable() != null);
        splash.onBackPressed();
        c.pause().stop().destroy();
        // 3500 ms passes beyond the start screen's delay; a delayed start still pending would show
        // up as a next started activity.
        AppHost.advance(3500);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /** a screen's or a fragment's loading dialog, started twice and stopped before its show has run */
    @Test
    public void loadingDialogStartedTwiceAndStoppedAtOnceLeavesNone() throws Exception {
        AppHost.server();
        BaseActivity splash = (BaseActivity) AppHost.launch().get();
        Loading fragment = new Loading();
        splash.getSupportFragmentManager().beginTransaction().add(fragment, "loading").commitNow();
        // Two rounds of start, start, stop on both the activity and the fragment: the stop comes
        // before any posted show has run, and the second start must not leave a dialog behind.
        for (int i = 0; i < 2; i++) {
            splash.startProgressDialog("加载中...");
            splash.startProgressDialog("加载中...");
            splash.stopProgressDialog();
            fragment.start();
            fragment.start();
            fragment.stop();
        }
        // 100 ms lets any posted dialog show run; none may leave a ProgressDialogFragment in the
        // fragment manager.
        AppHost.advance(100);
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof ProgressDialogFragment);
        }
    }

    /** a screen recreated (rotation) while its loading dialog and a message show: both close themselves */
    @Test
    public void loadingAndMessageDialogsOfARecreatedScreenCloseThemselves() throws Exception {
        AppHost.server();
        ActivityController<? extends Activity> c = AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
        BaseActivity login = (BaseActivity) c.get();
        login.startProgressDialog("加载中...");
        new MessageDialog("提示", "内容", null, "确认", null).show(login.getSupportFragmentManager(), "MessageDialog");
        AppHost.advance(100);
        // Recreating the screen while both dialogs show stands in for a rotation; one second later
        // neither dialog may be among the new screen's fragments.
        c.recreate();
        AppHost.advance(1000);
        for (Fragment f : ((FragmentActivity) c.get()).getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof ProgressDialogFragment || f instanceof MessageDialog);
        }
    }

    /**
     * Makes BaseFragment's progress dialog calls reachable from the test; the class is public and
     * static so the fragment manager can create it again from its name.
     */
    public static class Loading extends BaseFragment {
        void start() {
            startProgressDialog("加载中...");
        }

        void stop() {
            stopProgressDialog();
        }
    }

    @Test
    public void deniedPermissionIsNotAskedAgainOnEveryResume() throws Exception {
        AppHost.server();
        // The denied permission makes the main screen show at least one MessageDialog warning; a
        // pause and resume must not add another.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<? extends Activity> c = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        FragmentActivity main = (FragmentActivity) c.get();
        AppHost.advance(100);
        int warnings = warnings(main);
        assertTrue(warnings > 0);
        c.pause().resume();
        AppHost.advance(100);
        assertEquals(warnings, warnings(main));
    }

    private static int warnings(FragmentActivity a) {
        int n = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof MessageDialog) n++;
        return n;
    }

    @Test
    public void secondLoginElsewhereBringsOfflineNoticeAndLogsOut() throws Exception {
        StubServer server = AppHost.server();
        int id = AppHost.logIn("13900000302");
        MainActivity main = AppHost.main();
        AppHost.await("the push connection", () -> server.isConnected(id));
        // A login from another device must bring the offline dialog and clear the stored user id
        // and phone to empty strings.
        server.loginElsewhere(id, "another-device");
        AppHost.await("the offline notice", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("下线通知"));
        assertEquals("", GlobalData.getInstance().getUserId());
        assertEquals("", GlobalData.getInstance().getPhone());
    }

    @Test
    public void pushConnectionFailingWhileReceivingIsMadeAgain() throws Exception {
        StubServer server = AppHost.server();
        int id = AppHost.logIn("13900000304");
        AppHost.main();
        AppHost.await("the push connection", () -> server.isConnected(id));
        Object first = CoreService.mConnection;
        // An IOException fired through the channel's pipeline makes the connection fail as if the
        // peer had reset it; CoreService must then build a new mConnection and reconnect.
        CoreService.mConnection.getChannel().pipeline().fireExceptionCaught(new IOException("Connection reset by peer"));
        AppHost.await("a new push connection", () -> CoreService.mConnection != first && server.isConnected(id));
    }

    /** the socket client: a failed attempt, then one that connects; the connection is kept, and stop ends it for good */
    @Test
    public void socketClientKeepsItsConnectionOnceMadeAndStopsForGood() throws Exception {
        AppHost.server();
        int port;
        // Binding port 0 and closing at once yields a free port with nothing listening, so the
        // client's first attempt fails.
        try (ServerSocket probe = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        Socttest client = new Socttest(AppHost.app(), port, "127.0.0.1");
        client.start();
        // 6.5 s of real time gives the client time for a failed attempt before a listener exists.
        Thread.sleep(6500);
        // The server socket only listens; its backlog of 50 lets the operating system complete the
        // client's connect without accept being called.
        try (ServerSocket listening = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            AppHost.await("the connection", () -> Socttest.ch != null && Socttest.ch.isActive());
            Channel connected = Socttest.ch;
            // Six more seconds must not replace or close the connection once made.
            Thread.sleep(6000);
            assertSame(connected, Socttest.ch);
            assertTrue(connected.isActive());
            client.stop();
            // Six seconds after stop the same channel must be closed and no Netty event loop
            // thread may remain, so the client does not try again.
            Thread.sleep(6000);
            assertSame(connected, Socttest.ch);
            assertFalse(connected.isOpen());
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                assertFalse(t.getName(), t.getName().startsWith("nioEventLoopGroup-"));
            }
        }
    }

    @Test
    public void socketServiceStartedAgainKeepsOneConnection() throws Exception {
        AppHost.server();
        // Two start commands (start ids 1 and 2) reach the same service; after 6.5 s only one
        // event loop thread may run, and destroying the service must end it.
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create().startCommand(0, 1).startCommand(0, 2);
        Thread.sleep(6500);
        assertEquals(1, eventLoopThreads());
        service.destroy();
        AppHost.await("the event loop ended", () -> eventLoopThreads() == 0);
    }

    private static int eventLoopThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.isAlive() && t.getName().startsWith("nioEventLoopGroup-")) n++;
        return n;
    }

    @Test
    public void titleLeftButtonOpensLoginOrSideMenu() throws Exception {
        AppHost.server();
        MainActivity main = AppHost.main();
        // Logged out, the title's left button must open the login screen and leave the side menu
        // closed.
        main.getContentFragment().getView().findViewById(R.id.back_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MainActivity.slidingMenu.isMenuShowing());

        // After a login the same button must open the static sliding menu instead of starting an
        // activity.
        AppHost.logIn("13900000303");
        main.getContentFragment().getView().findViewById(R.id.back_btn).performClick();
        assertTrue(MainActivity.slidingMenu.isMenuShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void eachTabOpensItsFragment() throws Exception {
        AppHost.server();
        MainActivity main = AppHost.main();
        int[] tabs = {R.id.tv_fast_train, R.id.tv_designated_driver, R.id.tv_delivery, R.id.tv_carpooling};
        Class<?>[] fragments = {FastTrainFragment.class, DesignatedDriverFragment.class, DeliveryFragment.class, CarpoolingFragment.class};
        // The selected color is read from resources once; each tab clicked must show its fragment
        // and take this text color.
        int selected = main.getResources().getColor(R.color.color_button_default);
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = main.getContentFragment().getView().findViewById(tabs[i]);
            tab.performClick();
            final Class<?> expected = fragments[i];
            AppHost.await(expected.getSimpleName(), () -> expected.isInstance(shown(main)));
            assertEquals(selected, tab.getCurrentTextColor());
        }
    }

    @Test
    public void orderQueryAnsweredAfterStateSavedSwitchesTabOnReturn() throws Exception {
        StubServer server = AppHost.server();
        int id = AppHost.logIn("13900000305");
        // An order for this user is put straight into the server's list so that the main screen's
        // order query at start finds it.
        Rides.Order o = new Rides.Order();
        o.id = 900001;
        o.userId = id;
        o.type = "0";
        o.state = 5;
        o.num = "T" + o.id;
        o.sadd = "市民中心";
        o.eadd = "世界之窗";
        o.addTime = o.orderTime = System.currentTimeMillis();
        o.paymoney = o.ordermoney = 35;
        server.rides.orders.add(o);
        // the user leaves the screen before the server answers
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(AppHost.app(), MainActivity.class))
                .create().start().postCreate(null).resume().pause().saveInstanceState(new Bundle()).stop();
        MainActivity main = c.get();
        long end = System.currentTimeMillis() + 1500;
        AppHost.await("the order query's answer", () -> System.currentTimeMillis() > end);
        // Back on the screen, the answer must still switch to the fast train tab.
        c.restart().resume();
        AppHost.await("the fast train tab", () -> shown(main) instanceof FastTrainFragment);
        // The order is taken out of server.rides.orders at the end of the test.
        server.rides.orders.remove(o);
    }
}
