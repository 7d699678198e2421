/*
 * Robolectric tests that drive the account screens with real clicks and typing against the app's
 * server from AppHost.server(). They cover SMS-code login, settings and its web pages, changing
 * the phone number, feedback, profile editing with a camera avatar, owner-certification photos,
 * charging-rule tabs and the share page. Each test starts MainActivity in a chosen login state
 * through main() and moves between screens with open(). It then checks both the UI (texts, toasts,
 * started intents, loaded URLs) and the server's account records.
 */
package com.seltevel.cctong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevel.cctong.activity.AboutUsActivity;
import com.seltevel.cctong.activity.LoginActivity;
import com.seltevel.cctong.activity.PlatformAgreementActivity;
import com.seltevel.cctong.activity.ServiceAgreementActivity;
import com.seltevel.cctong.request.Api;
import com.seltevel.cctong.util.GlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.StubServer;

/** Issue 4: login, settings and its pages, phone change, feedback, personal info, owner certification, charging rules, share. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** the main screen; logged in as phone (null: logged out) */
    private static MainActivity main(String phone) throws Exception {
        StubServer s = AppHost.server();
        GlobalData g = GlobalData.getInstance();
        // Clearing the stored profile and saving the id and phone before MainActivity starts makes
        // the app start as that user and fetch the profile itself.
        g.saveLoginMessage(null);
        g.saveUserId(phone == null ? "" : "" + s.accounts.loginUser(phone));
        g.savePhone(phone == null ? "" : phone);
        MainActivity m = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class)).get();
        // Logged-in tests wait until the profile has been stored, so later screens find it.
        if (phone != null) AppHost.await("the profile", () -> g.getLoginMessage() != null);
        return m;
    }

    /** clicks a view of the activity and returns the activity it started */
    private static Activity open(Activity a, int id) {
        a.findViewById(id).performClick();
        // The click must start exactly the activity the test expects next. nextStarted returns
        // that activity for the test to drive.
        return AppHost.nextStarted(a);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.await("idle", () -> true);
    }

    /** the stand-in answers within a second */
    private static void awaitAnswer() {
        long end = System.currentTimeMillis() + 1000;
        // Used where the expected outcome is that nothing changes, so there is no condition to
        // wait for, only elapsed time.
        AppHost.await("an answer", () -> System.currentTimeMillis() > end);
    }

    private static void awaitToast(String text) {
        // Waits for the latest toast to show this text, because the toast appears only after the
        // server answers.
        AppHost.await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** the page a web screen loads, as the server serves it */
    private static String page(WebView w) throws Exception {
        // Downloads the URL the WebView last loaded and decodes it as UTF-8, so tests check the
        // served content and not just the address.
        try (InputStream in = new URL(shadowOf(w).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String page(Activity a) throws Exception {
        return page((WebView) a.findViewById(R.id.webview));
    }

    /** the dialog fragment shown with this tag clicks one of its buttons */
    private static void dialogClick(FragmentActivity a, String tag, int id) {
        // Waits for the fragment to be attached first. Before that, the tag lookup gives null and
        // the dialog cannot be clicked.
        AppHost.await(tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id).performClick();
        AppHost.await("idle", () -> true);
    }

    /** answers the camera (or album) and the crop screen that CameraProxy starts; returns the picture's bytes */
    private static byte[] takePicture(FragmentActivity a) throws Exception {
        // Taking a picture from the avatar dialog makes CameraProxy start the camera with
        // EXTRA_OUTPUT pointing at its outPath.
        dialogClick(a, "HeadPortraitSelectorDialog", R.id.takingpictures_btn);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The uptime in the content makes each picture different, so later checks can match the
        // exact bytes.
        byte[] jpeg = ("picture " + SystemClock.uptimeMillis()).getBytes();
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(jpeg);
        }
        // Answering the camera OK makes CameraProxy start the crop screen on the same file.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is answered without writing anything. outPath already holds the picture, so
        // CameraProxy's existence check passes and onSuccess gets that file.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        return jpeg;
    }

    /** taps the agreement's check box (left end) or its link (right end) */
    private static void tap(TextView t, boolean link) {
        // x 1 hits the box at the left end and width-1 hits the link at the right end. Down and up
        // at the same point make one tap.
        float x = link ? t.getWidth() - 1 : 1, y = t.getHeight() / 2f;
        t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void loginFromTitleButtonStoresUserSetsAliasAndReturns104() throws Exception {
        String phone = "13900000401";
        MainActivity main = main(null);
        // Both are cleared so the alias asserts below can only pass if login sets them again.
        GlobalData.getInstance().saveIsSettingAlias(false);
        JPushInterface.alias = null;
        Activity login = open(main, R.id.back_btn);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.mobile_phone, phone);
        click(login, R.id.getcode);
        // The screen fills in the code field itself. It must equal the last code the server issued
        // for this phone.
        AppHost.await("the code filled in", () -> text(login, R.id.code_value).length() == 6);
        assertEquals(AppHost.server().lastSmsCode(phone), text(login, R.id.code_value));
        click(login, R.id.submit_btn);
        AppHost.await("the login screen closing", login::isFinishing);
        AppHost.await("the alias", () -> JPushInterface.alias != null);

        int id = AppHost.server().accounts.byPhone.get(phone).id;
        assertEquals(104, shadowOf(login).getResultCode());
        assertEquals("" + id, GlobalData.getInstance().getUserId());
        assertEquals(phone, GlobalData.getInstance().getPhone());
        assertEquals(phone, GlobalData.getInstance().getLoginMessage().get("phone"));
        assertEquals("" + id, JPushInterface.alias);
        assertTrue(GlobalData.getInstance().getIsSettingAlias());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginRefusesBadPhoneEmptyOrWrongCodeAndUnreadAgreement() throws Exception {
        String phone = "13900000402";
        MainActivity main = main(null);
        Activity login = open(main, R.id.back_btn);
        String tipMobile = login.getString(R.string.tip_mobile);
        click(login, R.id.getcode);
        // With no phone, and then with a 7-digit one, the code button only shows tip_mobile and
        // stays enabled.
        assertEquals(tipMobile, ShadowToast.getTextOfLatestToast());
        type(login, R.id.mobile_phone, "1390000");
        click(login, R.id.getcode);
        assertEquals(tipMobile, ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.getcode).isEnabled());

        type(login, R.id.mobile_phone, phone);
        click(login, R.id.submit_btn);
        assertEquals(login.getString(R.string.tip_code_null), ShadowToast.getTextOfLatestToast());
        click(login, R.id.getcode);
        AppHost.await("the code filled in", () -> text(login, R.id.code_value).length() == 6);

        // 协议: 点文字取消勾选, 点《用户服务协议》打开协议网页
        TextView agreement = login.findViewById(R.id.checkbox);
        // The agreement starts checked, so the first tap on the left end unchecks it and blocks
        // submit.
        tap(agreement, false);
        assertFalse(agreement.isSelected());
        click(login, R.id.submit_btn);
        assertEquals("请先阅读注册协议", ShadowToast.getTextOfLatestToast());
        tap(agreement, false);
        assertTrue(agreement.isSelected());
        // Tapping the right end opens the agreement page instead of toggling the box.
        tap(agreement, true);
        Activity web = AppHost.nextStarted(login);
        assertTrue(web instanceof ServiceAgreementActivity);
        assertEquals(Api.SERVICE_AGREEMENT, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(page(web).contains("服务协议"));

        String code = text(login, R.id.code_value);
        // Picks a six-digit code that is sure to differ from the real one.
        type(login, R.id.code_value, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.submit_btn);
        awaitAnswer();
        // A rejected code keeps the login screen open and stores no user id.
        assertFalse(login.isFinishing());
        assertEquals("", GlobalData.getInstance().getUserId());
    }

    @Test
    public void settingsShowsServiceLineOpensPagesDialsAndLogsOut() throws Exception {
        MainActivity main = main("13900000403");
        Activity setting = open(main, R.id.tv_setting);
        assertEquals(StubServer.PLAT_PHONE, text(setting, R.id.tv_phone));
        click(setting, R.id.rl_customer_service);
        Intent dial = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + StubServer.PLAT_PHONE, dial.getDataString());
        Activity plat = open(setting, R.id.rl_platform_agreement);
        assertTrue(plat instanceof PlatformAgreementActivity);
        assertTrue(page(plat).contains("平台协议"));
        Activity about = open(setting, R.id.rl_about_us);
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(page(about).contains("关于我们"));

        // Opening the side menu first shows that logging out from settings closes it again.
        main.getSlidingMenu().toggle();
        click(setting, R.id.tv_exit);
        assertTrue(setting.isFinishing());
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals("", GlobalData.getInstance().getUserId());
        assertEquals("", GlobalData.getInstance().getPhone());
    }

    @Test
    public void changePhoneSendsCodeToNewNumberAndStoresIt() throws Exception {
        String old = "13900000404", neu = "13900000414";
        MainActivity main = main(old);
        Activity change = open(open(main, R.id.tv_setting), R.id.rl_mobile);
        assertEquals(old, text(change, R.id.et_mobile_pre));
        type(change, R.id.et_mobile_new, neu);
        click(change, R.id.getcode);
        AppHost.await("the code filled in", () -> text(change, R.id.code).length() == 6);
        click(change, R.id.submit_btn);
        AppHost.await("the screen closing", change::isFinishing);
        assertEquals("换绑手机成功", ShadowToast.getTextOfLatestToast());
        Accounts.User u = AppHost.server().accounts.byPhone.get(neu);
        assertEquals("" + u.id, GlobalData.getInstance().getUserId());
        assertEquals(neu, GlobalData.getInstance().getPhone());
        // The server moves the account to the new number under the same id and drops the old
        // number.
        assertFalse(AppHost.server().accounts.byPhone.containsKey(old));
    }

    @Test
    public void changePhoneWithWrongCodeKeepsTheOldNumber() throws Exception {
        String old = "13900000405", neu = "13900000415";
        Activity change = open(open(main(old), R.id.tv_setting), R.id.rl_mobile);
        type(change, R.id.et_mobile_new, neu);
        click(change, R.id.submit_btn);
        assertEquals(change.getString(R.string.tip_code_null), ShadowToast.getTextOfLatestToast());
        // A five-digit code gets past the empty check but is rejected by the server, so the number
        // stays the same on the server and locally.
        type(change, R.id.code, "12345");
        click(change, R.id.submit_btn);
        awaitAnswer();
        assertFalse(change.isFinishing());
        assertEquals(old, AppHost.server().accounts.byId.get(Integer.parseInt(GlobalData.getInstance().getUserId())).phone);
        assertEquals(old, GlobalData.getInstance().getPhone());
    }

    @Test
    public void feedbackCountsCharactersAndIsStoredByTheServer() throws Exception {
        Activity feedback = open(open(main("13900000406"), R.id.tv_setting), R.id.rl_feedback);
        click(feedback, R.id.right_btn);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_advice, "司机很准时");
        // Five characters typed and 195 left means the limit is 200.
        assertEquals("还可以输入195字", text(feedback, R.id.tv_residue));
        int before = AppHost.server().accounts.feedback.size();
        click(feedback, R.id.right_btn);
        AppHost.await("the screen closing", feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, AppHost.server().accounts.feedback.size());
        assertEquals("司机很准时", AppHost.server().accounts.feedback.get(before).getString("content"));
        // The stored feedback is tied to the logged-in user's id.
        assertEquals(Integer.parseInt(GlobalData.getInstance().getUserId()), AppHost.server().accounts.feedback.get(before).getInt("userId"));
    }

    @Test
    public void personalInfoLoadsAndSavesAvatarNicknameSexSignature() throws Exception {
        String phone = "13900000407";
        MainActivity main = main(phone);
        Accounts.User u = AppHost.server().accounts.byPhone.get(phone);
        // Editing the server record before the screen opens shows that the screen loads these
        // values. Sex "1" is shown as 男, and after choosing 女 the saved value is "0".
        u.nickname = "老张";
        u.sex = "1";
        FragmentActivity info = (FragmentActivity) open(main, R.id.headportrait);
        AppHost.await("the profile", () -> text(info, R.id.nickname).equals("老张"));
        assertEquals("男", text(info, R.id.sex));

        ImageView avatar = info.findViewById(R.id.head_portrait);
        Object before = avatar.getDrawable();
        click(info, R.id.headportrait_layout);
        byte[] picture = takePicture(info);
        // The avatar view gets a new drawable once the crop flow reports success.
        assertTrue(avatar.getDrawable() != before);
        click(info, R.id.sex);
        dialogClick(info, "SexSelectorDialog", R.id.woman_btn);
        dialogClick(info, "SexSelectorDialog", R.id.confirm_btn);
        assertEquals("女", text(info, R.id.sex));
        type(info, R.id.nickname, "");
        click(info, R.id.right_btn);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(info, R.id.nickname, "小张");
        type(info, R.id.signature, "天天向上");
        click(info, R.id.right_btn);
        awaitToast("修改成功");
        assertEquals("小张", u.nickname);
        assertEquals("0", u.sex);
        assertEquals("天天向上", u.autograph);
        // The uploaded avatar served at headUrl must have the exact bytes that takePicture wrote.
        try (InputStream in = new URL(u.headUrl).openStream()) {
            assertEquals(new String(picture), new String(in.readAllBytes()));
        }
        // The new headUrl must also reach the locally stored profile, not just the server.
        AppHost.await("the profile stored", () -> u.headUrl.equals(GlobalData.getInstance().getLoginMessage().get("headUrl")));
    }

    @Test
    public void ownerCertificationShowsThePhotosTaken() throws Exception {
        Activity info = open(main("13900000408"), R.id.headportrait);
        FragmentActivity owner = (FragmentActivity) open(info, R.id.rl_certification);
        int[] photos = {R.id.iv_driving_licence, R.id.iv_vehicle_license, R.id.iv_group_photo};
        // Each of the three photo views goes through the full camera-and-crop flow and must end up
        // showing a bitmap.
        for (int id : photos) {
            ImageView photo = owner.findViewById(id);
            Object placeholder = photo.getDrawable();
            click(owner, id);
            takePicture(owner);
            assertTrue(photo.getDrawable() instanceof BitmapDrawable && photo.getDrawable() != placeholder);
        }
    }

    @Test
    public void chargingRulesShowFastCarThenDesignatedDriverRules() throws Exception {
        Activity rules = open(main("13900000409"), R.id.tv_accounting_rules);
        int blue = rules.getResources().getColor(R.color.color_txt_blue);
        int[] tabs = {R.id.tv_fast_car, R.id.tv_designated_driver};
        String[] urls = {Api.GET_CHARG_RULE_1, Api.GET_CHARG_RULE_4}, titles = {"快车收费规则", "代驾收费规则"};
        for (int i = 0; i < 2; i++) {
            // The first tab is shown when the screen opens. Only the second needs a click.
            if (i > 0) click(rules, tabs[i]);
            // The rule page's WebView is the first child of the navigate_car_rule container.
            WebView web = (WebView) ((ViewGroup) rules.findViewById(R.id.navigate_car_rule)).getChildAt(0);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            assertTrue(page(web).contains(titles[i]));
            // The active tab's text turns color_txt_blue.
            assertEquals(blue, ((TextView) rules.findViewById(tabs[i])).getCurrentTextColor());
        }
    }

    @Test
    public void shareFromSideMenuShowsTheSharePage() throws Exception {
        Activity share = open(main("13900000410"), R.id.tv_share);
        // The share screen must load Api.SHARE, and the served page must contain the share title.
        assertEquals(Api.SHARE, shadowOf((WebView) share.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(page(share).contains("分享给好友"));
    }
}
