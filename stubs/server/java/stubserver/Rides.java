// Stand-in for the app's servers: drivers and ride orders (fast train "0", special car "2", designated "3", wash "4") and the driver/worker control.
package stubserver;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.km;
import static stubserver.StubServer.lonLat;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.o;
import static stubserver.StubServer.r2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Rides {
    /** nearby-driver requests over TCP -> service type */
    static final Map<String, String> NEARBY = Map.of("EXP_UN_DRIVER", "0", "SPE_UN_DRIVER", "2", "UN_DRIVER", "3", "WASH_USER_REQUEST_DRIVER", "4");
    /** pushes per order type: accept, arrive, start billing, position in trip, end billing, driver cancel */
    static final Map<String, String[]> PUSH = Map.of(
            "0", new String[]{"EXP_USER_PLUSH", "EXP_USER_PUSH_ARREVR", "EXP_USER_COST", "EXP_USER_LOCATION", "EXP_DRIVER_ORDER", "EXP_USER_PUSH_CANCEL_ORDER"},
            "2", new String[]{"SPE_USER_PLUSH", "SPE_USER_PUSH_ARREVR", "SPE_USER_COST", "SPE_USER_LOCATION", "SPE_DRIVER_ORDER", "SPE_USER_PUSH_CANCEL_ORDER"},
            "3", new String[]{"GU_PLUSH", null, "GU_COST", "GU_LOCATION", "GD_ORDER", "GU_PUSH_CANCEL_ORDER"},
            "4", new String[]{"GU_PLUSH", "WASH_DRIVER_ARREVR_ADDRESS", "WASH_DRIVER_START_SERVER", null, "WASH_DRIVER_STOP_SERVER", "WASH_DRIVER_CANCEL_ORDER"});
    static final String[] NAMES = {"快车", "", "专车", "代驾", "洗车"};
    static final double NEARBY_KM = 10, SPEED_KMH = 30;

    /** start money, km included, per km, per minute */
    static double[] tariff(String type, int carcata) {
        switch (type) {
            case "2":
                return carcata == 3 ? new double[]{20, 3, 4.5, 0.8} : carcata == 2 ? new double[]{15, 3, 3.2, 0.6} : new double[]{12, 3, 2.5, 0.5};
            case "3":
                return new double[]{20, 5, 3, 0};
            default:
                return new double[]{8, 3, 2, 0.3};
        }
    }

    static double fare(double[] t, double km, double minutes) {
        return r2(t[0] + Math.max(0, km - t[1]) * t[2] + minutes * t[3]);
    }

    public static class Driver {
        public int id, carcata, orders;
        public String type, name, phone, carnum, cartypename, mername, headUrl;
        public double lat, lon, score = 5, income;
        public Object busy;
        final List<JSONObject> comments = new ArrayList<>();

        JSONObject card() {
            return o("driverId", id, "dname", name, "dphone", phone, "headUrl", headUrl, "carnum", carnum, "cartypename", cartypename,
                    "mername", mername, "score", r2(score), "orderCount", orders);
        }
    }

    public static class Order {
        public int id, userId, otype, carcata, deducId, escore, washId, state;
        public String num, type, phone, sadd, eadd, proName = "", content = "", remark = "";
        public double slat, slon, elat, elon, price, voucher, proPrice;
        public long addTime, orderTime, billStart;
        public Driver d;
        double tripKm, lastLat, lastLon, billLat, billLon;
        boolean moved, deleted;
        public double paymoney, ordermoney, startmoney, startmileage, mileage, mileagemoney, waitmoney, othermoney;
    }

    final StubServer s;
    public final List<Driver> drivers = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<JSONObject> complaints = new ArrayList<>(), appointments = new ArrayList<>();
    /** how long a call waits for a driver before the app asks to keep waiting (ms) */
    public int waitMillis = 60000;
    final String avatar;

    Rides(StubServer s) {
        this.s = s;
        avatar = s.putFile("driver.png", StubServer.png(96, 96, 0x3F7FBF));
        Map<String, StubServer.Handler> a = s.api;
        a.put("app/user/getErrorDataForUser", p -> o("isTriver", active(p.i("userId")) != null ? 1 : 0));
        a.put("app/user/pullPageData", p -> {
            Order o = active(p.i("userId"));
            if (o == null) throw new Fail("没有进行中的订单");
            return con(o);
        });
        a.put("app/exprescarp/calcExpress", p -> {
            double[] t = tariff("0", 0), se = lonLat(p.s("start")), en = lonLat(p.s("end"));
            double k = km(se[0], se[1], en[0], en[1]), f = fare(t, k, k / SPEED_KMH * 60), disc = 0.8;
            Wallet.Voucher v = s.wallet.best(p.i("userId"), 0);
            double vm = v == null ? 0 : v.money;
            return o("ncarpMoney", Math.max(0, r2(f - vm)), "carpMoney", Math.max(0, r2(f * disc - vm)), "voucher", vm,
                    "deducId", v == null ? 0 : v.id, "discount", disc, "distance", r2(k));
        });
        a.put("app/exprescarp/callExpress", p -> call(p, "0", p.d("startLat"), p.d("startLon"), p.d("endLat"), p.d("endLon")));
        a.put("app/generation/calcGeneractionCost", p -> estimate(p, "3", 0));
        a.put("app/generation/generateOrder", p -> {
            double[] se = lonLat(p.s("start")), en = lonLat(p.s("end"));
            return call(p, "3", se[0], se[1], en[0], en[1]);
        });
        a.put("app/expert/user/calcSpecialPrice", p -> estimate(p, "2", carcata(p)));
        a.put("app/expert/user/callExpertCar", p -> call(p, "2", p.d("startLat"), p.d("startLon"), p.d("endLat"), p.d("endLon")));
        a.put("app/washu/getWashPrice", p -> {
            JSONArray r = new JSONArray();
            for (Object[] w : WASH) r.put(o("wId", w[0], "proname", w[1], "description", w[2], "price", w[3], "addTime", s.started));
            return r;
        });
        a.put("app/washu/calcWash", p -> {
            Wallet.Voucher v = s.wallet.best(p.i("userId"), 4);
            double vm = v == null ? 0 : Math.min(v.money, p.d("proPrice"));
            return o("money", r2(p.d("proPrice") - vm), "voucher", vm, "deducId", v == null ? 0 : v.id);
        });
        a.put("app/washu/callWashOrder", p -> call(p, "4", p.d("lat"), p.d("lon"), p.d("lat"), p.d("lon")));
        StubServer.Handler repeat = p -> {
            Order o = byNum(p.s("orderNum"));
            if (o.state != 0) throw new Fail("订单已被接单或已取消");
            o.orderTime = System.currentTimeMillis();
            return msg("正在为您重新呼叫", o("ordernum", o.num, "waitTime", waitMillis));
        };
        a.put("app/express/repeatCall", repeat);
        a.put("app/expert/repeatCall", repeat);
        a.put("app/generation/noDriverReply", repeat);
        StubServer.Handler cancel = p -> {
            Order o = byNum(p.s("orderNum"));
            if (o.state >= 3) throw new Fail(o.state == 8 ? "订单已取消" : "订单已开始服务，不能取消");
            o.state = 8;
            if (o.d != null) o.d.busy = null;
            return msg("订单已取消", o("ordernum", o.num, "state", 8));
        };
        a.put("app/express/cancel", cancel);
        a.put("app/generation/cancelOrder", cancel);
        a.put("app/expert/cancelOrder", cancel);
        a.put("app/wash/cancel", cancel);
        a.put("admin/platOrder/appointment", p -> {
            s.accounts.user(p);
            String num = p.s("orderNum").isEmpty() || "null".equals(p.s("orderNum")) ? "YY" + System.currentTimeMillis() % 100000000 + s.next() : p.s("orderNum");
            appointments.add(o("ordernum", num, "userId", p.i("userId"), "start", p.s("start"), "startLocation", p.s("startLocation"),
                    "phone", p.s("phone"), "name", p.s("name"), "addTime", System.currentTimeMillis()));
            return msg("预约成功，请致电平台客服确认", o("ordernum", num, "platPhone", StubServer.PLAT_PHONE));
        });
        a.put("app/cash/cashPay", p -> {
            Order o = byNum(p.s("orderNum"));
            if (o.state != 5) throw new Fail("订单当前不能支付");
            paid(o);
            return msg("支付成功", o("ordernum", o.num, "state", o.state));
        });
        a.put("app/complaint/addComplaint", p -> {
            s.accounts.user(p);
            if (p.s("reason").isEmpty() && p.s("description").isEmpty()) throw new Fail("请选择投诉原因");
            complaints.add(new JSONObject(p.m));
            return msg("投诉成功，我们会尽快处理", null);
        });
        a.put("app/evaluate/addEvaluate", p -> {
            s.accounts.user(p);
            if ("5".equals(p.s("orderType"))) return s.carpool.evaluate(p);
            Order o = byId(p.i("orderId"));
            if (o.state != 6) throw new Fail(o.state == 7 ? "订单已评价" : "订单未支付，不能评价");
            o.state = 7;
            o.escore = p.i("score");
            o.content = p.s("content");
            comment(o.d, o.escore, o.content);
            return msg("评价成功", null);
        });
        a.put("app/userOrder/getOrderDetails", p -> "5".equals(p.s("orderType")) ? s.carpool.detail(s.carpool.byId(p.i("orderId"))) : detail(byId(p.i("orderId"))));
        a.put("app/userOrder/deleteOrder", p -> {
            Order o = byId(p.i("orderId"));
            if (o.state < 6) throw new Fail("订单未完成，不能删除");
            o.deleted = true;
            return msg("删除成功", null);
        });
        a.put("app/sslUser/orderSLL", p -> {
            int type = p.i("type");
            if (type == 2) return s.carpool.list(p, false);
            List<JSONObject> l = new ArrayList<>();
            for (Order o : StubServer.newestFirst(orders))
                if (o.userId == p.i("userId") && !o.deleted && o.type.equals(type == 1 ? "3" : "0")) l.add(row(o));
            return StubServer.page(l, p);
        });
        a.put("app/userOrder/getUserOrder", p -> {
            List<JSONObject> l = new ArrayList<>();
            for (Order o : StubServer.newestFirst(orders))
                if (o.userId == p.i("userId") && !o.deleted && (!"1".equals(p.s("state")) || o.state <= 5)) l.add(row(o));
            return StubServer.page(l, p);
        });
        a.put("app/driver/personal.center", p -> {
            Driver d = driver(p.i("driverId"));
            int rank = 1;
            for (Driver x : drivers) if (x.type.equals(d.type) && x.score > d.score) rank++;
            return o("name", d.name, "headUrl", d.headUrl, "score", r2(d.score), "ordernum", d.orders, "ranking", rank,
                    "cardnum", "440305********" + String.format("%04d", d.id % 10000), "cartype", d.cartypename, "carnum", d.carnum,
                    "commentList", StubServer.page(StubServer.newestFirst(d.comments), p));
        });
        a.put("app/sslUser/choose", p -> {
            JSONArray r = new JSONArray();
            for (int i = 0; i < CITIES.length; i++) r.put(o("id", i + 1, "areaname", CITIES[i]));
            return r;
        });
        a.put("app/sslUser/twoChoose", p -> {
            if (p.i("id") < 1 || p.i("id") > CITIES.length) throw new Fail("城市不存在");
            return o("id", p.i("id"), "areaname", CITIES[p.i("id") - 1]);
        });

        Map<String, StubServer.Handler> c = s.control;
        c.put("/stub/drivers/add", this::addDriver);
        c.put("/stub/drivers/clear", p -> {
            int n = drivers.size();
            drivers.removeIf(d -> d.busy == null);
            return o("removed", n - drivers.size());
        });
        c.put("/stub/drivers/list", p -> {
            JSONArray r = new JSONArray();
            for (Driver d : drivers) r.put(d.card().put("type", d.type).put("carcata", d.carcata).put("lat", d.lat).put("lon", d.lon).put("busy", d.busy != null));
            return r;
        });
        c.put("/stub/order", p -> {
            Order o = find(p);
            return detail(o).put("state", o.state).put("userId", o.userId);
        });
        c.put("/stub/driver/position", p -> position(driver(p.i("driverId")), p.d("lat"), p.d("lon")));
        c.put("/stub/driver/comment", p -> {
            Driver d = driver(p.i("driverId"));
            comment(d, p.i("score"), p.s("content"));
            return o("driverId", d.id, "score", r2(d.score), "comments", d.comments.size());
        });
        for (String w : new String[]{"driver", "wash"}) {
            c.put("/stub/" + w + "/accept", p -> accept(find(p), p.i("driverId")));
            c.put("/stub/" + w + "/arrive", p -> arrive(find(p)));
            c.put("/stub/" + w + "/cancel", p -> driverCancel(find(p)));
        }
        c.put("/stub/driver/startBilling", p -> startBilling(find(p)));
        c.put("/stub/wash/start", p -> startBilling(find(p)));
        c.put("/stub/driver/endBilling", p -> endBilling(find(p), p));
        c.put("/stub/wash/stop", p -> endBilling(find(p), p));
    }

    static final Object[][] WASH = {{1, "普通洗车", "车身外观清洗", 25.0}, {2, "精致洗车", "车身清洗+内饰吸尘", 45.0}, {3, "打蜡", "清洗后全车打蜡", 120.0}};
    static final String[] CITIES = {"深圳市", "广州市", "东莞市", "惠州市"};
    static final String[] SURNAMES = {"王", "李", "张", "刘", "陈", "杨", "赵", "黄"};

    static int carcata(StubServer.P p) {
        return p.i("carcataId") >= 1 && p.i("carcataId") <= 3 ? p.i("carcataId") : 1;
    }

    private JSONObject estimate(StubServer.P p, String type, int carcata) {
        double[] se = lonLat(p.s("start")), en = lonLat(p.s("end"));
        double k = km(se[0], se[1], en[0], en[1]), f = fare(tariff(type, carcata), k, k / SPEED_KMH * 60);
        Wallet.Voucher v = s.wallet.best(p.i("userId"), "2".equals(type) ? 1 : 3);
        double vm = v == null ? 0 : Math.min(v.money, f);
        return o("orderMoney", r2(f - vm), "voucher", vm, "deducId", v == null ? 0 : v.id, "distance", r2(k));
    }

    private Object call(StubServer.P p, String type, double slat, double slon, double elat, double elon) {
        Accounts.User u = s.accounts.user(p);
        if (active(u.id) != null) throw new Fail("您还有未完成的订单");
        Order o = new Order();
        o.id = s.next();
        o.type = type;
        o.userId = u.id;
        o.phone = p.s("phone").isEmpty() ? u.phone : p.s("phone");
        o.slat = slat;
        o.slon = slon;
        o.elat = elat;
        o.elon = elon;
        o.sadd = p.s("startLocation");
        o.eadd = "4".equals(type) ? o.sadd : p.s("endLocation");
        o.otype = "0".equals(type) ? p.i("orderType") : 1;
        o.carcata = carcata(p);
        o.addTime = o.orderTime = System.currentTimeMillis();
        o.num = new String[]{"KC", "", "ZC", "DJ", "XC"}[Integer.parseInt(type)] + o.addTime / 1000 + o.id;
        double k = km(slat, slon, elat, elon);
        if ("4".equals(type)) {
            Object[] w = WASH[Math.max(0, Math.min(WASH.length, p.i("washId")) - 1)];
            o.washId = (Integer) w[0];
            o.proName = (String) w[1];
            o.proPrice = (Double) w[3];
            o.price = o.proPrice;
        } else {
            o.price = fare(tariff(type, o.carcata), k, k / SPEED_KMH * 60) * ("0".equals(type) && o.otype == 0 ? 0.8 : 1);
        }
        if (p.i("deducId") > 0) {
            o.deducId = p.i("deducId");
            o.voucher = Math.min(o.price, s.wallet.use(u.id, o.deducId));
        }
        orders.add(o);
        return msg("下单成功，正在为您呼叫" + NAMES[Integer.parseInt(type)], o("ordernum", o.num, "orderId", o.id, "waitTime", waitMillis, "state", 0));
    }

    /** the user's order in progress (waiting .. unpaid) */
    Order active(int userId) {
        for (Order o : StubServer.newestFirst(orders)) if (o.userId == userId && o.state <= 5) return o;
        return null;
    }

    public Order byNum(String num) {
        for (Order o : orders) if (o.num.equals(num)) return o;
        throw new Fail("订单不存在");
    }

    public Order byId(int id) {
        for (Order o : orders) if (o.id == id) return o;
        throw new Fail("订单不存在");
    }

    /** by ordernum, orderId, or the userId's latest order */
    Order find(StubServer.P p) {
        String num = !p.s("ordernum").isEmpty() ? p.s("ordernum") : p.s("orderNum");
        if (num.isEmpty() && p.i("orderId") == 0)
            for (Order o : StubServer.newestFirst(orders)) if (o.userId == p.i("userId")) return o;
        return num.isEmpty() ? byId(p.i("orderId")) : byNum(num);
    }

    public Driver driver(int id) {
        for (Driver d : drivers) if (d.id == id) return d;
        throw new Fail("司机不存在");
    }

    /** the state the app shows: WaitForTheReply (0), RobOrderSuccessRsp (1, 2), StartBillingRsp (3, 4), NoticeUserToPay (5) */
    JSONObject con(Order o) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject j = o("orderId", o.id, "ordernum", o.num, "orderType", Integer.parseInt(o.type), "otype", o.otype, "state", o.state,
                "startlat", o.slat, "startlon", o.slon, "endlat", o.elat, "endlon", o.elon, "startAdd", o.sadd, "endAdd", o.eadd,
                "ordertime", o.orderTime, "currentTime", now, "waitTime", waitMillis);
        if (o.d != null) {
            StubServer.merge(j, o.d.card());
            j.put("distance", "" + r2(km(o.d.lat, o.d.lon, o.slat, o.slon)));
        }
        if (o.state >= 3 && o.d != null) {
            double left = km(o.d.lat, o.d.lon, o.elat, o.elon);
            j.put("startServerTime", o.billStart).put("dur", (int) (left * 1000)).put("time", (int) (left / SPEED_KMH * 3600));
        }
        if (o.state >= 5) {
            Accounts.User u = s.accounts.byId.get(o.userId);
            j.put("paymoney", o.paymoney).put("ordermoney", o.ordermoney).put("startmoney", o.startmoney).put("startmileage", o.startmileage)
                    .put("mileage", o.mileage).put("mileagemoney", o.mileagemoney).put("waitmoney", o.waitmoney).put("othermoney", o.othermoney)
                    .put("remark", o.remark).put("isblance", u != null && u.balance >= o.paymoney ? 1 : 0);
        }
        return j;
    }

    private JSONObject row(Order o) {
        return o("orderId", o.id, "orderType", o.type, "state", o.state, "addTime", o.addTime, "startAdd", o.sadd, "endAdd", o.eadd,
                "startlat", "" + o.slat, "startlng", "" + o.slon, "endlat", "" + o.elat, "endlng", "" + o.elon, "ordernum", o.num);
    }

    private JSONObject detail(Order o) throws Exception {
        JSONObject j = o("orderId", o.id, "ordernum", o.num, "orderType", Integer.parseInt(o.type), "otype", o.otype, "orderState", o.state,
                "ordermoney", o.ordermoney, "totalFee", o.state >= 5 && o.state != 8 ? o.paymoney : 0, "startmoney", o.startmoney,
                "startmileage", o.startmileage, "mileage", o.mileage, "mileagemoney", o.mileagemoney, "waitmoney", o.waitmoney,
                "remark", o.remark, "escore", o.escore, "content", o.content, "startAdd", o.sadd, "endAdd", o.eadd, "addTime", o.addTime,
                "subject", NAMES[Integer.parseInt(o.type)] + "订单", "sname", o.proName);
        if (o.d != null) {
            StubServer.merge(j, o.d.card()).put("gordernum", o.d.comments.size());
        }
        return j;
    }

    void comment(Driver d, int score, String content) {
        if (d == null) return;
        d.comments.add(o("addTime", System.currentTimeMillis(), "score", score, "content", content));
        double sum = 0;
        for (JSONObject c : d.comments) sum += c.optInt("score");
        d.score = sum / d.comments.size();
    }

    /** an order is paid: state 6, points for the user */
    void paid(Order o) {
        o.state = 6;
        s.wallet.points(o.userId, (int) o.paymoney, NAMES[Integer.parseInt(o.type)] + "订单消费");
    }

    // ---------- TCP: nearby drivers ----------

    JSONArray nearby(String method, JSONObject con) {
        String type = NEARBY.get(method);
        double lat = con.optDouble("lat", 0), lon = con.optDouble("lon", 0);
        int cata = "2".equals(type) ? con.optInt("id", 0) : 0;
        List<Driver> l = new ArrayList<>();
        for (Driver d : drivers)
            if (d.type.equals(type) && d.busy == null && (cata == 0 || d.carcata == cata) && km(lat, lon, d.lat, d.lon) <= NEARBY_KM) l.add(d);
        l.sort((a, b) -> Double.compare(km(lat, lon, a.lat, a.lon), km(lat, lon, b.lat, b.lon)));
        JSONArray r = new JSONArray();
        for (Driver d : l) r.put(o("driverId", d.id, "lat", d.lat, "lon", d.lon));
        return r;
    }

    // ---------- control: drivers and workers ----------

    public JSONObject addDriver(StubServer.P p) throws Exception {
        Driver d = new Driver();
        d.id = 100 + s.next();
        d.type = p.s("type").isEmpty() ? "0" : p.s("type");
        d.carcata = Math.max(1, Math.min(3, p.i("carcata")));
        d.lat = p.d("lat");
        d.lon = p.d("lon");
        d.name = p.s("name").isEmpty() ? SURNAMES[d.id % SURNAMES.length] + "师傅" : p.s("name");
        d.phone = p.s("phone").isEmpty() ? String.format("139%08d", d.id) : p.s("phone");
        d.carnum = p.s("carnum").isEmpty() ? String.format("粤B%05d", d.id * 7919 % 100000) : p.s("carnum");
        String[] cars = {"经济型轿车", "舒适型轿车", "商务车", "豪华轿车"};
        d.cartypename = !p.s("cartypename").isEmpty() ? p.s("cartypename") : "2".equals(d.type) ? cars[d.carcata] : "4".equals(d.type) ? "" : cars[0];
        d.mername = "4".equals(d.type) ? (p.s("mername").isEmpty() ? "洗车服务点" + d.id : p.s("mername")) : "";
        d.headUrl = avatar;
        drivers.add(d);
        return d.card().put("type", d.type).put("carcata", d.carcata).put("lat", d.lat).put("lon", d.lon);
    }

    private JSONObject pushed(Order o, int what, Object con) throws Exception {
        String m = PUSH.get(o.type)[what];
        boolean ok = m != null && s.push(o.userId, m, con);
        return o("ordernum", o.num, "orderId", o.id, "state", o.state, "method", m == null ? "" : m, "pushed", ok, "con", con);
    }

    /** a driver takes the order (the nearest idle one of its service when no driverId) */
    public JSONObject accept(Order o, int driverId) throws Exception {
        if (o.state != 0) throw new Fail("订单不在等待应答状态");
        Driver d = null;
        if (driverId > 0) {
            d = driver(driverId);
            if (!d.type.equals(o.type)) throw new Fail("司机不提供该服务");
            if (d.busy != null) throw new Fail("司机正在服务中");
        } else {
            for (Driver x : drivers)
                if (x.type.equals(o.type) && x.busy == null && (!"2".equals(o.type) || x.carcata == o.carcata)
                        && (d == null || km(o.slat, o.slon, x.lat, x.lon) < km(o.slat, o.slon, d.lat, d.lon))) d = x;
            if (d == null) throw new Fail("没有空闲司机");
        }
        o.d = d;
        d.busy = o;
        o.state = 1;
        return pushed(o, 0, con(o));
    }

    public JSONObject arrive(Order o) throws Exception {
        if (o.state != 1) throw new Fail("订单不在接驾状态");
        o.state = 2;
        return pushed(o, 1, con(o));
    }

    public JSONObject startBilling(Order o) throws Exception {
        if (o.state != 1 && o.state != 2) throw new Fail("订单不能开始计费");
        o.state = 3;
        o.billStart = System.currentTimeMillis();
        o.billLat = o.lastLat = o.d.lat;
        o.billLon = o.lastLon = o.d.lon;
        o.tripKm = 0;
        o.moved = false;
        return pushed(o, 2, con(o));
    }

    /** a driver's new position: to its passenger while coming (GU_DRIVER_LOCATION) or in the trip */
    public JSONObject position(Driver d, double lat, double lon) throws Exception {
        d.lat = lat;
        d.lon = lon;
        Order o = d.busy instanceof Order ? (Order) d.busy : null;
        if (o == null) {
            return d.busy == null ? o("driverId", d.id, "pushed", false) : s.carpool.position(d);
        }
        if (o.state == 1 || o.state == 2) {
            boolean ok = s.push(o.userId, "GU_DRIVER_LOCATION", o("driverId", d.id, "lat", lat, "lon", lon));
            return o("ordernum", o.num, "method", "GU_DRIVER_LOCATION", "pushed", ok);
        }
        if (o.state == 3) {
            o.tripKm += km(o.lastLat, o.lastLon, lat, lon);
            o.lastLat = lat;
            o.lastLon = lon;
            o.moved = true;
            double left = km(lat, lon, o.elat, o.elon);
            return pushed(o, 3, o("dlat", "" + lat, "dlon", "" + lon, "distance", (int) (left * 1000), "duration", (int) (left / SPEED_KMH * 3600)))
                    .put("tripKm", r2(o.tripKm));
        }
        return o("ordernum", o.num, "pushed", false);
    }

    /** the fare from the trip: the km driven (straight to the end when no position came in), minutes, extra costs */
    public JSONObject endBilling(Order o, StubServer.P p) throws Exception {
        if (o.state != 3) throw new Fail("订单未在计费中");
        if (!p.s("lat").isEmpty()) position(o.d, p.d("lat"), p.d("lon"));
        double minutes = (System.currentTimeMillis() - o.billStart) / 60000.0;
        if ("4".equals(o.type)) {
            o.ordermoney = o.proPrice;
        } else {
            double[] t = tariff(o.type, o.carcata);
            double k = r2(o.moved ? o.tripKm : km(o.billLat, o.billLon, o.elat, o.elon));
            o.mileage = Math.round(k * 1000); // metres, as the app divides by 1000
            o.startmoney = t[0];
            o.startmileage = t[1] * 1000;
            o.mileagemoney = r2(Math.max(0, k - t[1]) * t[2]);
            o.waitmoney = r2(minutes * t[3]);
            o.othermoney = r2(p.d("othermoney"));
            o.remark = p.s("remark");
            o.ordermoney = r2((o.startmoney + o.mileagemoney + o.waitmoney + o.othermoney) * ("0".equals(o.type) && o.otype == 0 ? 0.8 : 1));
        }
        o.paymoney = r2(Math.max(0, o.ordermoney - o.voucher));
        o.state = 5;
        o.d.busy = null;
        o.d.orders++;
        o.d.income += o.paymoney;
        return pushed(o, 4, con(o));
    }

    public JSONObject driverCancel(Order o) throws Exception {
        if (o.state < 1 || o.state > 3) throw new Fail("订单当前不能取消");
        o.state = 8;
        o.d.busy = null;
        return pushed(o, 5, o("ordernum", o.num, "orderId", o.id, "driverId", o.d.id));
    }
}
