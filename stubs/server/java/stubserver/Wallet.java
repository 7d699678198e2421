// Stand-in for the app's servers: balance, income, recharge and withdrawal records, points, vouchers, pay info, and the pay platform's notice as a plain method that only the tests call.
package stubserver;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.o;
import static stubserver.StubServer.r2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Wallet {
    public static class Voucher {
        public int id, userId, vouchertype, state = 1;
        public double money;
        public long expireTime;
    }

    public static class Record {
        public int id, userId, state;
        public double money;
        public long time;
        public String num = "", reason = "", name = "", card = "";
    }

    final StubServer s;
    public final List<Voucher> vouchers = new ArrayList<>();
    public final List<Record> recharges = new ArrayList<>(), withdrawals = new ArrayList<>(), incomes = new ArrayList<>(), points = new ArrayList<>();

    Wallet(StubServer s) {
        this.s = s;
        Map<String, StubServer.Handler> a = s.api;
        a.put("app/user/getUserIncome", p -> {
            Accounts.User u = s.accounts.user(p);
            return o("income", r2(u.income), "balance", r2(u.balance));
        });
        a.put("app/recharge/rechargeHandle", p -> {
            Accounts.User u = s.accounts.user(p);
            if (p.d("money") < 10) throw new Fail("充值金额不能少于10元");
            Record r = add(recharges, u.id, p.d("money"));
            r.num = "CZ" + r.time / 1000 + r.id;
            return o("totalFee", (int) r.money, "subject", "账户充值" + (int) r.money + "元", "outTradeNo", r.num);
        });
        a.put("app/recharge/getRechargeRecord", p -> {
            List<JSONObject> l = new ArrayList<>();
            for (Record r : StubServer.newestFirst(recharges))
                if (r.userId == p.i("userId") && r.state == 1) l.add(o("id", r.id, "money", r.money, "applyTime", r.time, "outTradeNo", r.num));
            return StubServer.page(l, p);
        });
        a.put("app/withdrawals/applyWithdrawals", p -> {
            Accounts.User u = s.accounts.user(p);
            double m = p.d("money");
            if (!"1".equals(u.isauth)) throw new Fail("请先进行实名认证");
            if (p.s("username").isEmpty() || p.s("bankCardNumber").isEmpty()) throw new Fail("请填写姓名和银行卡号");
            if (m <= 0) throw new Fail("请输入提现金额");
            if (m > u.balance) throw new Fail("余额不足");
            u.balance = r2(u.balance - m);
            Record r = add(withdrawals, u.id, m);
            r.name = p.s("username");
            r.card = p.s("bankCardNumber");
            return msg("提现申请已提交，请等待审核", o("id", r.id, "balance", u.balance));
        });
        a.put("app/withdrawals/getWithdRecord", p -> {
            List<JSONObject> l = new ArrayList<>();
            for (Record r : StubServer.newestFirst(withdrawals))
                if (r.userId == p.i("userId")) l.add(o("id", r.id, "money", r.money, "applyTime", r.time, "state", r.state));
            return StubServer.page(l, p);
        });
        a.put("app/RideApp/getRideIncome", p -> {
            List<JSONObject> l = new ArrayList<>();
            for (Record r : between(incomes, p)) l.add(o("sId", r.id, "money", r.money, "dateTime", r.time, "reason", r.reason));
            return StubServer.page(l, p);
        });
        a.put("app/integral/getUserIntegral", p -> {
            List<JSONObject> l = new ArrayList<>();
            int count = 0;
            for (Record r : points) if (r.userId == p.i("userId")) count += (int) r.money;
            for (Record r : between(points, p)) l.add(o("id", r.id, "score", (int) r.money, "reason", r.reason, "addTime", r.time));
            return o("countgral", count, "gralData", StubServer.page(l, p));
        });
        a.put("app/uvoucher/getUserVoucher", p -> {
            List<JSONObject> l = new ArrayList<>();
            for (Voucher v : StubServer.newestFirst(vouchers))
                if (v.userId == p.i("userId") && ("".equals(p.s("state")) || v.state == p.i("state")))
                    l.add(o("id", v.id, "money", "" + v.money, "state", v.state, "expireTime", v.expireTime, "vouchertype", v.vouchertype, "type", v.vouchertype));
            return StubServer.page(l, p);
        });
        a.put("app/pay/getPayInfo", p -> {
            String num = p.need("orderNum", "订单号不能为空");
            double amount = amount(num);
            if ("1".equals(p.s("payType"))) {
                long ts = System.currentTimeMillis() / 1000;
                // The sign field here is only the upper-case hex of String.hashCode over the order
                // number, amount and timestamp, not the MD5 or HMAC-SHA256 signature that WeChat
                // Pay's APP payment parameters carry.
                return o("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1000000001", "prepayid", "wx" + ts + num, "package", "Sign=WXPay",
                        "noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())), "timestamp", "" + ts,
                        "sign", Integer.toHexString((num + amount + ts).hashCode()).toUpperCase(), "ordernum", num, "totalFee", amount);
            }
            if (!"0".equals(p.s("payType"))) throw new Fail("不支持的支付方式");
            // The order string carries a fixed app_id and no sign or sign_type field, unlike
            // Alipay's app-pay order string, which is signed.
            return o("orderInfo", "app_id=stub-alipay&out_trade_no=" + num + "&total_amount=" + String.format("%.2f", amount)
                    + "&subject=" + p.s("subject") + "&body=" + p.s("body"), "ordernum", num, "totalFee", amount);
        });

        Map<String, StubServer.Handler> c = s.control;
        c.put("/stub/voucher/add", p -> {
            Voucher v = new Voucher();
            v.id = s.next();
            v.userId = s.accounts.user(p).id;
            v.money = p.d("money") > 0 ? p.d("money") : 5;
            v.vouchertype = p.i("vouchertype");
            v.expireTime = System.currentTimeMillis() + (p.i("days") > 0 ? p.i("days") : 30) * 86400000L;
            vouchers.add(v);
            return o("id", v.id, "money", v.money, "vouchertype", v.vouchertype, "expireTime", v.expireTime);
        });
        c.put("/stub/wallet/income", p -> {
            Accounts.User u = s.accounts.user(p);
            Record r = add(incomes, u.id, p.d("money"));
            r.reason = p.s("reason").isEmpty() ? "行程收入" : p.s("reason");
            u.income = r2(u.income + r.money);
            u.balance = r2(u.balance + r.money);
            return o("id", r.id, "income", u.income, "balance", u.balance);
        });
        c.put("/stub/withdraw/handle", p -> {
            for (Record r : withdrawals)
                if (r.id == p.i("id") && r.state == 0) {
                    r.state = p.i("state") == 2 ? 2 : 1;
                    Accounts.User u = s.accounts.byId.get(r.userId);
                    if (r.state == 2) u.balance = r2(u.balance + r.money);
                    return o("id", r.id, "state", r.state, "balance", u.balance);
                }
            throw new Fail("没有待审核的提现");
        });
    }

    private Record add(List<Record> l, int userId, double money) {
        Record r = new Record();
        r.id = s.next();
        r.userId = userId;
        r.money = r2(money);
        r.time = System.currentTimeMillis();
        l.add(r);
        return r;
    }

    private List<Record> between(List<Record> l, StubServer.P p) {
        List<Record> r = new ArrayList<>();
        long from = p.s("startTime").isEmpty() ? 0 : p.l("startTime"), to = p.s("endTime").isEmpty() ? Long.MAX_VALUE : p.l("endTime");
        for (Record x : StubServer.newestFirst(l)) if (x.userId == p.i("userId") && x.time >= from && x.time <= to) r.add(x);
        return r;
    }

    void points(int userId, int n, String reason) {
        if (n > 0) add(points, userId, n).reason = reason;
    }

    /** the user's best unused voucher of this type (0 fast, 1 special, 2 carpool, 3 designated, 4 wash) */
    Voucher best(int userId, int type) {
        Voucher b = null;
        for (Voucher v : vouchers)
            if (v.userId == userId && v.state == 1 && v.vouchertype == type && v.expireTime > System.currentTimeMillis() && (b == null || v.money > b.money)) b = v;
        return b;
    }

    /** marks a voucher used; its money */
    double use(int userId, int id) {
        for (Voucher v : vouchers)
            if (v.id == id && v.userId == userId && v.state == 1) {
                v.state = 0;
                return v.money;
            }
        throw new Fail("优惠券不可用");
    }

    /** the amount the server expects for an order number of any kind */
    double amount(String num) {
        for (Record r : recharges) if (r.num.equals(num)) return r.money;
        for (Rides.Order o : s.rides.orders) if (o.num.equals(num)) return o.paymoney;
        for (Carpool.Order o : s.carpool.orders) if (o.num.equals(num)) return o.money;
        for (Delivery.Order o : s.delivery.orders) if (o.num.equals(num)) return o.money;
        throw new Fail("订单不存在");
    }

    /** the pay platform reports an order paid; no control path serves it: only test code calls it */
    public JSONObject notifyPaid(String num) {
        synchronized (s) {
            return paid(num);
        }
    }

    private JSONObject paid(String num) {
        double amount = amount(num);
        for (Record r : recharges)
            if (r.num.equals(num) && r.state == 0) {
                r.state = 1;
                Accounts.User u = s.accounts.byId.get(r.userId);
                u.balance = r2(u.balance + r.money);
                return o("ordernum", num, "money", r.money, "balance", u.balance);
            }
        for (Rides.Order o : s.rides.orders) if (o.num.equals(num) && o.state == 5) s.rides.paid(o);
        for (Carpool.Order o : s.carpool.orders) if (o.num.equals(num)) o.paid = true;
        for (Delivery.Order o : s.delivery.orders) if (o.num.equals(num)) o.paid = true;
        return o("ordernum", num, "money", amount);
    }
}
