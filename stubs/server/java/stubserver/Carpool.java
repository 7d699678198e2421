// Stand-in for the app's servers: carpool routes and prices, carpool orders, their lists and detail, and the carpool driver control.
package stubserver;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.o;
import static stubserver.StubServer.r2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Carpool {
    public static class Order {
        public int id, userId, people, state, escore;
        public String num, start, end, sadd, eadd, content = "";
        public double price, money, slat, slon, elat, elon;
        public long addTime, startTime;
        public boolean paid, deleted;
        public Rides.Driver d;
    }

    final StubServer s;
    public final List<Order> orders = new ArrayList<>();
    /** routes {start, end, price per person} added by the control */
    public final List<Object[]> routes = new ArrayList<>();

    Carpool(StubServer s) {
        this.s = s;
        Map<String, StubServer.Handler> a = s.api;
        a.put("app/sslUser/stratEnd", p -> o("rList", routes(p.s("startCity"), p.s("startDistrict"), p.s("endCity"), p.s("endDistrict"))));
        a.put("app/sslUser/call", p -> {
            Accounts.User u = s.accounts.user(p);
            Order o = new Order();
            o.people = p.i("startNum");
            if (o.people < 1 || o.people > 4) throw new Fail("乘车人数为1-4人");
            o.id = s.next();
            o.userId = u.id;
            o.start = p.s("start");
            o.end = p.s("end");
            o.price = routePrice(o.start, o.end);
            o.money = r2(o.price * o.people);
            o.slat = p.d("startLat");
            o.slon = p.d("startLon");
            o.elat = p.d("endLat");
            o.elon = p.d("endLon");
            o.sadd = p.s("startLocation");
            o.eadd = p.s("endLocation");
            o.addTime = System.currentTimeMillis();
            o.startTime = p.l("startTime") > 0 ? p.l("startTime") : o.addTime;
            o.num = "PC" + o.addTime / 1000 + o.id;
            orders.add(o);
            return msg("下单成功", o("ordernum", o.num, "orderId", o.id, "startTime", o.startTime, "curmilli", System.currentTimeMillis(), "totalPrice", o.money));
        });
        a.put("app/sslUser/orderInfo", p -> {
            Order o = byId(p.i("orderId"));
            return o.d != null ? detail(o) : o("orderId", o.id, "state", o.state, "startTime", o.startTime, "curmilli", System.currentTimeMillis());
        });
        a.put("app/sslUser/waitOrder", p -> list(p, true));
        a.put("app/sslDriver/del", p -> {
            Order o = byId(p.i("orderId"));
            if (o.state < 3) throw new Fail("订单未完成，不能删除");
            o.deleted = true;
            return msg("删除成功", null);
        });

        Map<String, StubServer.Handler> c = s.control;
        c.put("/stub/carpool/route/add", p -> {
            routes.add(new Object[]{p.need("start", "start?"), p.need("end", "end?"), p.d("price")});
            return o("routes", routes.size());
        });
        c.put("/stub/carpool/accept", p -> accept(find(p), p.i("driverId")));
        c.put("/stub/carpool/arrive", p -> arrive(find(p)));
    }

    /** routes whose ends are named by the city or district; when none is set up, one computed from the names */
    JSONArray routes(String sc, String sd, String ec, String ed) {
        JSONArray r = new JSONArray();
        for (Object[] x : routes)
            if (names(x[0], sc, sd) && names(x[1], ec, ed)) r.put(o("start", x[0], "end", x[1], "price", x[2]));
        if (r.length() == 0) {
            String st = sc + sd, en = ec + ed;
            r.put(o("start", st, "end", en, "price", routePrice(st, en)));
        }
        return r;
    }

    private static boolean names(Object route, String city, String district) {
        String n = (String) route;
        return (!city.isEmpty() && n.contains(city)) || (!district.isEmpty() && n.contains(district));
    }

    /** a set-up route's price, else 10 inside a district, 15 inside a city, 30 between cities */
    double routePrice(String start, String end) {
        for (Object[] x : routes) if (x[0].equals(start) && x[1].equals(end)) return (Double) x[2];
        if (start.equals(end)) return 10;
        return cityOf(start).equals(cityOf(end)) ? 15 : 30;
    }

    private static String cityOf(String name) {
        int i = name.indexOf('市');
        return i < 0 ? name : name.substring(0, i + 1);
    }

    Order byId(int id) {
        for (Order o : orders) if (o.id == id) return o;
        throw new Fail("订单不存在");
    }

    Order find(StubServer.P p) {
        String num = !p.s("ordernum").isEmpty() ? p.s("ordernum") : p.s("orderNum");
        if (num.isEmpty() && p.i("orderId") == 0)
            for (Order o : StubServer.newestFirst(orders)) if (o.userId == p.i("userId")) return o;
        if (num.isEmpty()) return byId(p.i("orderId"));
        for (Order o : orders) if (o.num.equals(num)) return o;
        throw new Fail("订单不存在");
    }

    /** orders of the user, newest first: all but deleted (orderSLL, paged) or the waiting ones (waitOrder) */
    JSONArray list(StubServer.P p, boolean waiting) {
        List<JSONObject> l = new ArrayList<>();
        for (Order o : StubServer.newestFirst(orders))
            if (o.userId == p.i("userId") && !o.deleted && (!waiting || o.state <= 1))
                l.add(o("orderId", o.id, "state", o.state, "addTime", o.addTime, "startaddress", o.sadd, "endaddress", o.eadd, "startTime", o.startTime,
                        "curmilli", System.currentTimeMillis(), "startNum", o.people, "phone", o.d == null ? "" : o.d.phone, "ordernum", o.num));
        if (waiting) {
            JSONArray r = new JSONArray();
            for (JSONObject j : l) r.put(j);
            return r;
        }
        return StubServer.page(l, p);
    }

    JSONObject detail(Order o) throws Exception {
        JSONObject j = o("orderId", o.id, "ordernum", o.num, "orderType", 5, "state", o.state, "startTime", o.startTime, "curmilli", System.currentTimeMillis(),
                "startNum", o.people, "areaname", o.start, "cityname", o.end, "ordermoney", o.money, "content", o.content, "escore", o.escore);
        if (o.d != null) {
            StubServer.merge(j, o.d.card());
            j.put("gordernum", o.d.comments.size());
        }
        return j;
    }

    Object evaluate(StubServer.P p) {
        Order o = byId(p.i("orderId"));
        if (o.state != 2) throw new Fail(o.state == 3 ? "订单已评价" : "订单未完成，不能评价");
        o.state = 3;
        o.escore = p.i("score");
        o.content = p.s("content");
        s.rides.comment(o.d, o.escore, o.content);
        return msg("评价成功", null);
    }

    public JSONObject accept(Order o, int driverId) throws Exception {
        if (o.state != 0) throw new Fail("订单不在等待状态");
        if (!o.paid) throw new Fail("订单未支付");
        Rides.Driver d = null;
        if (driverId > 0) {
            d = s.rides.driver(driverId);
            if (!"5".equals(d.type)) throw new Fail("司机不提供该服务");
        } else {
            for (Rides.Driver x : s.rides.drivers) if ("5".equals(x.type) && x.busy == null) d = x;
            if (d == null) throw new Fail("没有空闲的拼车司机");
        }
        if (d.busy != null && d.busy != o) throw new Fail("司机正在服务中");
        o.d = d;
        d.busy = o;
        o.state = 1;
        JSONObject con = detail(o);
        return o("ordernum", o.num, "state", 1, "method", "CP_U_PLUSH", "pushed", s.push(o.userId, "CP_U_PLUSH", con), "con", con);
    }

    public JSONObject arrive(Order o) throws Exception {
        if (o.state != 1) throw new Fail("订单不在送客状态");
        o.state = 2;
        o.d.busy = null;
        o.d.orders++;
        o.d.income += o.money;
        JSONObject con = detail(o);
        return o("ordernum", o.num, "state", 2, "method", "SLL_USER_PUSH_ARREVR", "pushed", s.push(o.userId, "SLL_USER_PUSH_ARREVR", con), "con", con);
    }

    /** a carpool driver's position: kept; the app has no carpool position message */
    JSONObject position(Rides.Driver d) {
        return o("driverId", d.id, "pushed", false);
    }
}
