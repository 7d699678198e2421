package com.seltevel.cctong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.seltevel.cctong.activity.LoginActivity;
import com.seltevel.cctong.fragment.CarpoolingFragment;
import com.seltevel.cctong.fragment.DeliveryFragment;
import com.seltevel.cctong.fragment.DesignatedDriverFragment;
import com.seltevel.cctong.fragment.FastTrainFragment;
import com.seltevel.cctong.util.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        assertTrue(splash.isFinishing());
        AppHost.await("the carpooling tab", () -> shown(main) instanceof CarpoolingFragment);
        AppHost.await("the push connection", () -> server.isConnected(id));
    }

    @Test
    public void secondLoginElsewhereBringsOfflineNoticeAndLogsOut() throws Exception {
        StubServer server = AppHost.server();
        int id = AppHost.logIn("13900000302");
        MainActivity main = AppHost.main();
        AppHost.await("the push connection", () -> server.isConnected(id));
        server.loginElsewhere(id, "another-device");
        AppHost.await("the offline notice", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("下线通知"));
        assertEquals("", GlobalData.getInstance().getUserId());
        assertEquals("", GlobalData.getInstance().getPhone());
    }

    @Test
    public void titleLeftButtonOpensLoginOrSideMenu() throws Exception {
        AppHost.server();
        MainActivity main = AppHost.main();
        main.getContentFragment().getView().findViewById(R.id.back_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MainActivity.slidingMenu.isMenuShowing());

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
        int selected = main.getResources().getColor(R.color.color_button_default);
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = main.getContentFragment().getView().findViewById(tabs[i]);
            tab.performClick();
            final Class<?> expected = fragments[i];
            AppHost.await(expected.getSimpleName(), () -> expected.isInstance(shown(main)));
            assertEquals(selected, tab.getCurrentTextColor());
        }
    }
}
