/*
 * Covers the wallet screen and the screens under it, opened from the side menu: balance and
 * income, the real name check, recharge, withdrawal, and the paged lists of records, income,
 * points and vouchers. login sets the server and user, wallet opens the wallet screen, open, next
 * and press move between screens. rows reads each list the way the user sees it. Data is placed
 * straight into the server's Wallet lists under the lock on s, and failNext makes one list request
 * fail so a failed page can be loaded again. PayTask.paid and WXAPIFactory.paid decide whether
 * payments succeed and are reset after each test.
 */
package com.seltevel.cctong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.seltevel.cctong.util.GlobalData;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.StubServer;
import stubserver.Wallet;

/** The wallet and the screens under it, from the side menu's 我的钱包 entry. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private StubServer s;
    private Accounts.User u;

    /**
     * The pay flags are static; resetting them after each test keeps a test that turned them on
     * from making later payments succeed.
     */
    @After
    public void unpaid() {
        PayTask.paid = false;
        WXAPIFactory.paid = false;
    }

    private void login(String phone) throws Exception {
        s = AppHost.server();
        // loginUser returns the new user's id, and the User object is taken from byId so the test
        // can change its balance and fields directly.
        u = s.accounts.byId.get(s.accounts.loginUser(phone));
        GlobalData.getInstance().saveUserId("" + u.id);
    }

    /** the main screen (which stores the user's login data), then the side menu's wallet entry */
    private Activity wallet() {
        MainActivity m = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class)).get();
        // The wallet entry is pressed only once the main screen has stored the login data, which
        // the wallet screens read.
        AppHost.await("login data", () -> GlobalData.getInstance().getLoginMessage() != null);
        m.getLeftMenuFragment().getView().findViewById(R.id.tv_wallet).performClick();
        return next(m);
    }

    private Activity open(Activity a, int id) {
        press(a, id);
        return next(a);
    }

    private static Activity next(Activity a) {
        AppHost.await("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return AppHost.nextStarted(a);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** presses a button; as on a device, a progress dialog it opens is drawn before the server answers */
    private void press(Activity a, int id) {
        // The click and a 20 ms advance run while this thread holds the lock on s, so server code
        // that synchronizes on s cannot answer until the progress dialog has been drawn.
        synchronized (s) {
            a.findViewById(id).performClick();
            AppHost.advance(20);
        }
    }

    private void click(Activity a, int id, String toast) {
        press(a, id);
        toast(toast);
    }

    private static void toast(String text) {
        AppHost.await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AlertDialog dialog() {
        AppHost.await("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** the rows of the screen's list as the user reads them */
    private static List<String> rows(Activity a) {
        ListView lv = a.findViewById(R.id.listview);
        // The adapter is unwrapped so header and footer rows are not counted; each item's view is
        // built and its visible texts joined on one line.
        ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) l.add(AppHost.visibleTexts(ad.getView(i, null, lv)).replace('\n', ' ').trim());
        return l;
    }

    private static void awaitRows(Activity a, int n) {
        AppHost.await(n + " rows", () -> rows(a).size() == n);
    }

    private static void loadMore(Activity a) {
        ListView lv = a.findViewById(R.id.listview);
        ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
        AppHost.advance(20);
    }

    /** a load-more whose request the server fails (path: the list's API path) */
    private void failedLoadMore(Activity a, String path) {
        // Clearing the toast first means the await below can only be met by the failure of this
        // load-more.
        ShadowToast.reset();
        s.failNext(path, "服务器繁忙");
        loadMore(a);
        toast("服务器繁忙");
    }

    /** picks a date days from today in the screen's date picker dialog */
    private static void pick(Activity a, int id, int days) {
        // Clearing earlier dialogs ensures the latest dialog awaited is the picker this click
        // opens.
        ShadowDialog.reset();
        a.findViewById(id).performClick();
        AppHost.await("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar's month is zero-based, as DatePickerDialog.updateDate expects, so it is passed
        // on unchanged.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await("picked", () -> !d.isShowing());
    }

    /**
     * Adds a record for the logged-in user to one of the server's lists; the add is made under the
     * lock on s, as the server's own changes to those lists would be.
     */
    private Wallet.Record record(List<Wallet.Record> l, double money, long time, int state) {
        Wallet.Record r = new Wallet.Record();
        r.userId = u.id;
        r.money = money;
        r.time = time;
        r.state = state;
        synchronized (s) {
            l.add(r);
        }
        return r;
    }

    @Test
    public void walletShowsIncomeAndBalanceAndAsksForTheRealNameCheckBeforeWithdrawal() throws Exception {
        login("13800080001");
        // The income added through the server and the balance set on the user must show with two
        // decimals: 12.5 as "￥12.50" and 42.5 as "￥42.50".
        s.control("/stub/wallet/income", "userId", "" + u.id, "money", "12.5");
        u.balance = 42.5;
        Activity w = wallet();
        AppHost.await("balance", () -> text(w, R.id.tv_balance).equals("￥42.50"));
        assertEquals("￥12.50", text(w, R.id.tv_amount));

        w.findViewById(R.id.btn_withdrawal).performClick();
        AlertDialog d = dialog();
        assertEquals("你还未进行实名认证\n请认证通过后再申请提现！", shadowOf(d).getMessage().toString());
        // Cancelling the real name prompt must close it and open no screen.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.await("dismissed", () -> !d.isShowing());
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void realNameCheckGoesThroughTheIdCardServiceAndMarksTheUserChecked() throws Exception {
        login("13800080002");
        Activity w = wallet();
        w.findViewById(R.id.btn_withdrawal).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity c = next(w);
        assertEquals("实名认证", text(c, R.id.title));

        // Checks run in order: no name, then a 17-character number, then a 15-digit number, then
        // an 18-character number that is not the one for this name; each must stop at its own
        // message.
        type(c, R.id.et_id_card, "110101199003071233");
        click(c, R.id.submit_btn, "请输入姓名");
        type(c, R.id.et_name, "李四");
        type(c, R.id.et_id_card, "11010119900307123");
        click(c, R.id.submit_btn, "请输入正确的身份证号");
        type(c, R.id.et_id_card, "110101900307123");
        click(c, R.id.submit_btn, "身份证号码格式错误");
        type(c, R.id.et_id_card, "110101199003071234");
        click(c, R.id.submit_btn, "身份证号码与姓名不匹配");
        // A failed check must leave the user's isauth at "0" on the server.
        assertEquals("0", u.isauth);

        type(c, R.id.et_id_card, "110101199003071233");
        click(c, R.id.submit_btn, "实名认证成功");
        AppHost.await("certified", c::isFinishing);
        // A passed check must store isauth "1" and the name in the login data, and after it the
        // withdrawal button must open the withdrawal screen itself.
        assertEquals("1", GlobalData.getInstance().getLoginMessage().get("isauth"));
        assertEquals("李四", GlobalData.getInstance().getLoginMessage().get("username"));
        assertEquals("110101199003071233", u.idCard);
        assertEquals("提现", text(open(w, R.id.btn_withdrawal), R.id.title));
    }

    @Test
    public void rechargeChecksTheAmountPaysAndReadsTheBalanceAgain() throws Exception {
        login("13800080003");
        u.balance = 5;
        Activity r = open(wallet(), R.id.btn_recharge);
        AppHost.await("balance", () -> text(r, R.id.tv_current_balance).equals("￥5.00"));
        click(r, R.id.rl_alipay, "请选择充值金额");
        type(r, R.id.et_input, "9");
        // An amount of 9 is below the 10 yuan minimum, so no payment starts.
        click(r, R.id.rl_weixin, "最低充值10元");
        r.findViewById(R.id.checkbox_100).performClick();
        // Choosing the 100 preset clears the typed amount; clicking it again unselects it, leaving
        // no amount at all.
        assertEquals("", text(r, R.id.et_input));
        r.findViewById(R.id.checkbox_100).performClick();
        click(r, R.id.rl_alipay, "请选择充值金额");

        r.findViewById(R.id.checkbox_200).performClick();
        type(r, R.id.et_input, "20");
        // Typing an amount unchecks the preset, so the typed 20 is what gets ordered.
        assertFalse(((android.widget.CheckBox) r.findViewById(R.id.checkbox_200)).isChecked());
        // With the pay flags off the payment fails, yet the recharge order for 20 is kept and the
        // balance stays 5.
        click(r, R.id.rl_alipay, "支付失败");
        assertEquals(20, s.wallet.recharges.get(s.wallet.recharges.size() - 1).money, 0);
        assertEquals(5, u.balance, 0);

        PayTask.paid = WXAPIFactory.paid = true;
        // With payments on, 50 raises the balance from 5 to 55, then 100 raises it to 155.
        paid(r, R.id.checkbox_50, R.id.rl_alipay, "￥55.00");
        paid(r, R.id.checkbox_100, R.id.rl_weixin, "￥155.00");
    }

    /** pays a preset amount; the pay platform tells the server as the app's payment goes on; the balance shown */
    private void paid(Activity r, int amount, int way, String balance) throws Exception {
        // The recharge count before paying marks where the new recharge order will be.
        int n = s.wallet.recharges.size();
        r.findViewById(amount).performClick();
        press(r, way);
        AppHost.await("order", () -> s.wallet.recharges.size() > n);
        s.wallet.notifyPaid(s.wallet.recharges.get(n).num);
        // The WeChat path returns through a started activity, which must appear before the success
        // toast.
        if (way == R.id.rl_weixin) AppHost.await("WeChat's answer", () -> AppHost.nextStarted(r) != null);
        toast("支付成功");
        AppHost.await(balance, () -> text(r, R.id.tv_current_balance).equals(balance));
    }

    @Test
    public void withdrawalChecksItsFieldsAndTheServerKeepsTheRequest() throws Exception {
        login("13800080004");
        u.isauth = "1";
        u.username = "王五";
        u.balance = 100;
        Activity a = open(wallet(), R.id.btn_withdrawal);
        // The hint shows the balance with one decimal; 150 and 100.5 both exceed 100 and are
        // refused.
        AppHost.await("balance", () -> "本次可提现100.0元".equals(((EditText) a.findViewById(R.id.et_money)).getHint().toString()));
        assertEquals("王五", text(a, R.id.et_account));
        click(a, R.id.submit_btn, "请输入银行卡号");
        type(a, R.id.et_bank_card_number, "6222020200112233445");
        click(a, R.id.submit_btn, "请输入金额");
        type(a, R.id.et_money, "150");
        click(a, R.id.submit_btn, "您提现的金额应不超过您的余额");
        type(a, R.id.et_money, "100.5");
        click(a, R.id.submit_btn, "您提现的金额应不超过您的余额");

        type(a, R.id.et_money, "30");
        click(a, R.id.submit_btn, "提现申请已提交，请等待审核");
        // After a withdrawal of 30 the hint must read 70.0, and the server must hold the name,
        // card and amount as sent.
        AppHost.await("balance", () -> "本次可提现70.0元".equals(((EditText) a.findViewById(R.id.et_money)).getHint().toString()));
        Wallet.Record r = s.wallet.withdrawals.get(s.wallet.withdrawals.size() - 1);
        assertEquals("王五 6222020200112233445 30.0", r.name + " " + r.card + " " + r.money);
    }

    @Test
    public void recordsListRechargesPagedAndWithdrawals() throws Exception {
        login("13800080005");
        // Twelve recharges of 11 to 22 yuan: the first page shows 10 rows starting with 22, and
        // load-more adds the last two, ending with 11.
        for (int i = 1; i <= 12; i++) record(s.wallet.recharges, 10 + i, System.currentTimeMillis(), 1);
        record(s.wallet.withdrawals, 30, System.currentTimeMillis(), 0);
        Activity a = open(wallet(), R.id.rl_record);
        awaitRows(a, 10);
        assertTrue(rows(a).get(0), rows(a).get(0).startsWith("充值") && rows(a).get(0).endsWith("+22元"));
        loadMore(a);
        awaitRows(a, 12);
        assertTrue(rows(a).get(11).endsWith("+11元"));

        // Switching to the withdrawal tab must show only the single withdrawal, still under
        // review.
        press(a, R.id.tv_withdrawal);
        awaitRows(a, 1);
        assertTrue(rows(a).get(0), rows(a).get(0).startsWith("提现(审核中)") && rows(a).get(0).endsWith("-30.00元"));
    }

    @Test
    public void withdrawalRecordsLoadAFailedPageAgain() throws Exception {
        login("13800080009");
        for (int i = 1; i <= 12; i++) record(s.wallet.withdrawals, i, System.currentTimeMillis(), 0);
        Activity a = open(wallet(), R.id.rl_record);
        press(a, R.id.tv_withdrawal);
        awaitRows(a, 10);
        // After a failed load-more the same page must load again, bringing 12 rows with the record
        // of 1 last.
        failedLoadMore(a, "app/withdrawals/getWithdRecord");
        loadMore(a);
        awaitRows(a, 12);
        assertTrue(rows(a).get(11), rows(a).get(11).endsWith("-1.00元"));
    }

    @Test
    public void incomeDetailFiltersByTheDatesPicked() throws Exception {
        login("13800080006");
        long day = 86400000L, now = System.currentTimeMillis();
        record(s.wallet.incomes, 7, now - 10 * day, 0);
        record(s.wallet.incomes, 9, now - 3 * day, 0);
        record(s.wallet.incomes, 8, now, 0);
        Activity a = open(wallet(), R.id.rl_detail);
        awaitRows(a, 3);

        // Choosing only a start date and searching is refused; an end date six days back, before
        // the start, is refused as soon as it is picked.
        pick(a, R.id.tv_start_time, -5);
        click(a, R.id.btn_select, "请选择完整的时间");
        pick(a, R.id.tv_end_time, -6);
        toast("开始时间应小于结束时间");
        // Start five days back and end tomorrow keeps the records from 3 days ago and today,
        // dropping the one 10 days old; row 1 is the 9.00 one.
        pick(a, R.id.tv_end_time, 1);
        press(a, R.id.btn_select);
        awaitRows(a, 2);
        assertTrue(rows(a).get(1), rows(a).get(1).endsWith("+9.00元"));
    }

    @Test
    public void incomeDetailLoadsAFailedPageAgainAndQueriesFromTheFirstPage() throws Exception {
        login("13800080010");
        long now = System.currentTimeMillis();
        // Record i is placed 13 - i minutes ago, so record 12 is newest (1 minute ago) and record
        // 1 oldest (12 minutes ago).
        for (int i = 1; i <= 12; i++) record(s.wallet.incomes, i, now - (13 - i) * 60000L, 0);
        Activity a = open(wallet(), R.id.rl_detail);
        awaitRows(a, 10);
        failedLoadMore(a, "app/RideApp/getRideIncome");
        loadMore(a);
        awaitRows(a, 12);
        assertTrue(rows(a).get(11), rows(a).get(11).endsWith("+1.00元"));

        // A search from yesterday to tomorrow must start again at the first page: 10 rows, newest
        // first, rather than adding to the 12 already shown.
        pick(a, R.id.tv_start_time, -1);
        pick(a, R.id.tv_end_time, 1);
        press(a, R.id.btn_select);
        awaitRows(a, 10);
        assertTrue(rows(a).get(0), rows(a).get(0).endsWith("+12.00元"));
    }

    @Test
    public void pointsShowTheTotalAndEachEntry() throws Exception {
        login("13800080007");
        record(s.wallet.points, 5, System.currentTimeMillis(), 0).reason = "完成行程";
        Activity a = open(wallet(), R.id.rl_score);
        // The list has one row more than the single entry added, and the expected total 15 is
        // above its 5 points.
        awaitRows(a, 2);
        assertEquals("15", text(a, R.id.tv_total_score));
        assertTrue(rows(a).get(0), rows(a).get(0).startsWith("完成行程") && rows(a).get(0).endsWith("+5分"));
    }

    @Test
    public void pointsLoadAFailedPageAgainAndFilterFromTheFirstPage() throws Exception {
        login("13800080011");
        for (int i = 1; i <= 11; i++) record(s.wallet.points, i, System.currentTimeMillis(), 0).reason = "完成行程";
        Activity a = open(wallet(), R.id.rl_score);
        awaitRows(a, 10);
        failedLoadMore(a, "app/integral/getUserIntegral");
        loadMore(a);
        // Eleven entries added plus the one more the server lists make 12 rows; the last row is
        // the registration entry.
        awaitRows(a, 12);
        assertTrue(rows(a).get(11), rows(a).get(11).startsWith("新用户注册"));

        // Searching again must start from the first page: 10 rows with the 11-point entry first.
        press(a, R.id.btn_select);
        awaitRows(a, 10);
        assertTrue(rows(a).get(0), rows(a).get(0).endsWith("+11分"));
    }

    @Test
    public void vouchersAreSplitIntoUnusedAndUsed() throws Exception {
        login("13800080008");
        s.control("/stub/voucher/add", "userId", "" + u.id, "money", "8", "vouchertype", "2");
        s.control("/stub/voucher/add", "userId", "" + u.id, "money", "5", "vouchertype", "0");
        // Setting state 0 on the last voucher added puts it under the used tab, leaving only the 8
        // yuan voucher unused.
        s.wallet.vouchers.get(s.wallet.vouchers.size() - 1).state = 0;
        Activity a = open(wallet(), R.id.rl_vouchers);
        awaitRows(a, 1);
        assertTrue(rows(a).get(0), rows(a).get(0).contains("顺风车券") && rows(a).get(0).contains("￥8.0"));

        press(a, R.id.tv_used);
        AppHost.await("used", () -> rows(a).size() == 1 && rows(a).get(0).contains("快车券"));
        ListView lv = a.findViewById(R.id.listview);
        View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
        // A used voucher's row must show the iv_used mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_used).getVisibility());
    }

    @Test
    public void unusedAndUsedVouchersLoadAFailedPageAgain() throws Exception {
        login("13800080012");
        for (int i = 1; i <= 24; i++) {
            s.control("/stub/voucher/add", "userId", "" + u.id, "money", "" + i, "vouchertype", "0");
            // Vouchers of 1 to 12 yuan stay unused and those of 13 to 24 are set to state 0, so
            // each tab has 12, shown from the highest amount down.
            if (i > 12) s.wallet.vouchers.get(s.wallet.vouchers.size() - 1).state = 0;
        }
        Activity a = open(wallet(), R.id.rl_vouchers);
        awaitRows(a, 10);
        failedLoadMore(a, "app/uvoucher/getUserVoucher");
        loadMore(a);
        awaitRows(a, 12);
        assertTrue(rows(a).get(11), rows(a).get(11).contains("￥1.0"));

        press(a, R.id.tv_used);
        // The used tab starts on its own first page, with 24.0 on top, and its failed page must
        // load again just like the unused tab's.
        AppHost.await("used", () -> rows(a).size() == 10 && rows(a).get(0).contains("￥24.0"));
        failedLoadMore(a, "app/uvoucher/getUserVoucher");
        loadMore(a);
        awaitRows(a, 12);
        assertTrue(rows(a).get(11), rows(a).get(11).contains("￥13.0"));
    }
}
