// Stand-in for the app's servers: delivery goods and prices, delivery orders (0 new -> 1 courier assigned -> 2 done) and the courier control.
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

public class Delivery {
    public static class Order {
        public int id, userId, state, payType;
        public String num, land, city = "", county = "", courier = "", courierPhone = "";
        public double money, lat, lon;
        public long addTime, confirmTime;
        public boolean paid, deleted;
        final List<Object[]> items = new ArrayList<>();
    }

    /** goods: id, name, description, price */
    public final List<Object[]> goods = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    final StubServer s;

    Delivery(StubServer s) {
        this.s = s;
        goods.add(new Object[]{1, "矿泉水", "550ml×24瓶/箱", 30.0});
        goods.add(new Object[]{2, "桶装水", "18.9L/桶", 18.0});
        goods.add(new Object[]{3, "面包", "早餐面包/袋", 8.5});
        Map<String, StubServer.Handler> a = s.api;
        a.put("app/userDel/price", p -> {
            JSONArray r = new JSONArray();
            for (Object[] g : goods) r.put(o("id", g[0], "proname", g[1], "description", g[2], "price", g[3]));
            return r;
        });
        a.put("app/userDel/priceOk", p -> {
            Accounts.User u = s.accounts.user(p);
            Order o = new Order();
            o.land = p.need("startLocation", "请选择收货地址");
            JSONArray items = new JSONArray(p.s("projects").isEmpty() ? "[]" : p.s("projects"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                Object[] g = good(it.optInt("id"));
                int n = it.optInt("number");
                if (n <= 0) continue;
                o.items.add(new Object[]{g[1], n});
                o.money += (Double) g[3] * n;
            }
            if (o.items.isEmpty()) throw new Fail("请选择配送物品");
            o.money = r2(o.money);
            o.id = s.next();
            o.userId = u.id;
            o.lat = p.d("lat");
            o.lon = p.d("lon");
            o.city = p.s("city");
            o.county = p.s("county");
            o.payType = p.i("payType");
            o.addTime = System.currentTimeMillis();
            o.num = "PS" + o.addTime / 1000 + o.id;
            orders.add(o);
            return msg("下单成功", o("orderNum", o.num, "orderMoney", o.money, "orderId", o.id));
        });
        a.put("app/userDel/myOrder", p -> {
            List<JSONObject> l = new ArrayList<>();
            int type = p.i("type");
            for (Order o : StubServer.newestFirst(orders))
                if (o.userId == p.i("userId") && !o.deleted && (type == 0 || (type == 1 ? o.state < 2 : o.state == 2)))
                    l.add(o("orderId", o.id, "phone", o.courierPhone, "getLand", o.land, "state", o.state, "addTime", o.addTime, "proList", items(o, false)));
            return StubServer.page(l, p);
        });
        a.put("app/userDel/orderInfo", p -> {
            Order o = byId(p.i("orderId"));
            return o("orderId", o.id, "phone", o.courierPhone, "name", o.courier, "getLand", o.land, "state", o.state, "cofirmTime", o.confirmTime,
                    "orderNum", o.num, "orderMoney", o.money, "addTime", o.addTime, "proList", items(o, true));
        });
        a.put("app/driverDel/del", p -> {
            Order o = byId(p.i("orderId"));
            if (o.state != 2) throw new Fail("订单未完成，不能删除");
            o.deleted = true;
            return msg("删除成功", null);
        });

        Map<String, StubServer.Handler> c = s.control;
        c.put("/stub/delivery/assign", p -> {
            Order o = find(p);
            if (o.state != 0) throw new Fail("订单已分配派送员");
            if (!o.paid) throw new Fail("订单未支付");
            o.state = 1;
            o.courier = p.s("name").isEmpty() ? "派送员" + o.id : p.s("name");
            o.courierPhone = p.s("phone").isEmpty() ? String.format("137%08d", o.id) : p.s("phone");
            return o("orderNum", o.num, "state", 1, "name", o.courier, "phone", o.courierPhone);
        });
        c.put("/stub/delivery/complete", p -> {
            Order o = find(p);
            if (o.state != 1) throw new Fail("订单未分配派送员");
            o.state = 2;
            o.confirmTime = System.currentTimeMillis();
            return o("orderNum", o.num, "state", 2, "cofirmTime", o.confirmTime);
        });
    }

    Object[] good(int id) {
        for (Object[] g : goods) if ((Integer) g[0] == id) return g;
        throw new Fail("商品不存在");
    }

    Order byId(int id) {
        for (Order o : orders) if (o.id == id) return o;
        throw new Fail("订单不存在");
    }

    Order find(StubServer.P p) {
        String num = !p.s("orderNum").isEmpty() ? p.s("orderNum") : p.s("ordernum");
        if (num.isEmpty() && p.i("orderId") == 0)
            for (Order o : StubServer.newestFirst(orders)) if (o.userId == p.i("userId")) return o;
        if (num.isEmpty()) return byId(p.i("orderId"));
        for (Order o : orders) if (o.num.equals(num)) return o;
        throw new Fail("订单不存在");
    }

    private static JSONArray items(Order o, boolean numberText) {
        JSONArray r = new JSONArray();
        for (Object[] it : o.items) r.put(o("proname", it[0], "number", numberText ? "" + it[1] : it[1]));
        return r;
    }
}
