// Stand-in for the app's servers: the web pages the app shows (about us, agreements, share, charging rules from the tariffs, a notice's content).
package stubserver;

import java.util.Map;

class Pages {
    Pages(StubServer s) {
        Map<String, StubServer.Handler> g = s.pages;
        g.put("admin/protocol/getAboutWe", p -> page("关于我们", "本平台提供快车、专车、代驾、拼车、洗车和同城配送服务。", "客服电话：" + StubServer.PLAT_PHONE));
        g.put("admin/protocol/platpro", p -> page("平台协议", "一、用户在本平台发布的出行和配送需求由平台派给认证司机或派送员。",
                "二、订单费用按平台公布的计费规则计算，行程结束后由用户支付。", "三、用户应遵守乘车规范，司机应按约定路线提供服务。"));
        g.put("admin/protocol/registerpro", p -> page("服务协议", "一、用户以手机号和短信验证码注册并登录。",
                "二、平台保护用户的个人信息，仅在提供服务时使用。", "三、用户可在设置中修改手机号、反馈问题。"));
        g.put("admin/protocolHtml", p -> {
            Accounts.User u = s.accounts.byId.get(p.i("userId"));
            return page("分享给好友", "邀请好友注册，一起便捷出行。", u == null ? "下载应用，注册即送积分。" : "您的邀请码：" + Integer.toString(u.id, 36).toUpperCase());
        });
        g.put("app/commonApp/getChargRule", p -> {
            switch (p.s("type")) {
                case "3":
                    return page("拼车收费规则", "按线路每人计价：同区10元，同城15元，跨城30元；平台设定线路的按线路价格。", "总价 = 每人价格 × 乘车人数。");
                case "4":
                    return page("代驾收费规则", tariff(Rides.tariff("3", 0)));
                case "2":
                    return page("专车收费规则", "舒适型：" + tariff(Rides.tariff("2", 1)), "商务型：" + tariff(Rides.tariff("2", 2)), "豪华型：" + tariff(Rides.tariff("2", 3)));
                default:
                    return page("快车收费规则", tariff(Rides.tariff("0", 0)), "拼车出行按以上费用的八折计算。");
            }
        });
        g.put("admin/notice/getNoticeDeta", p -> {
            Messages.Notice n = s.messages.notice(p.i("id"));
            return page(n.title, n.mark, n.content);
        });
    }

    static String tariff(double[] t) {
        return String.format("起步价%.0f元（含%.0f公里），超出部分每公里%.1f元", t[0], t[1], t[2]) + (t[3] > 0 ? String.format("，时长费每分钟%.1f元", t[3]) : "") + "。";
    }

    static String page(String title, String... paras) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body><h3>").append(esc(title)).append("</h3>");
        for (String s : paras) b.append("<p>").append(esc(s)).append("</p>");
        return b.append("</body></html>").toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
