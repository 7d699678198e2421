// Stand-in for the app's servers: start page, SMS codes, users and login, profile, upload, feedback, real-name auth and the id-card check.
package stubserver;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.o;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Accounts {
    static final long CODE_MS = 10 * 60 * 1000;

    public static class User {
        public int id;
        public String phone, nickname = "", headUrl = "", sex = "1", autograph = "", username = "", isauth = "0", idCard = "";
        public double balance, income;
    }

    final StubServer s;
    public final Map<String, User> byPhone = new HashMap<>();
    public final Map<Integer, User> byId = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Long> codeTimes = new HashMap<>(), verified = new HashMap<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    /** id number -> name, from the checks and auths seen */
    final Map<String, String> idNames = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final String startImg;
    int nextUser = 10001;

    Accounts(StubServer s) {
        this.s = s;
        startImg = s.putFile("start.png", StubServer.png(360, 640, 0x2E8BFF));
        Map<String, StubServer.Handler> a = s.api;
        a.put("app/homepage/getStartPage", p -> o("imgUrl", startImg, "type", p.s("type")));
        a.put("app/user/getUserInfo", p -> info(user(p)));
        a.put("app/smscode/sendCodeSms", p -> {
            String phone = phone(p.s("phone"));
            if ("2".equals(p.s("type")) && byPhone.containsKey(phone)) throw new Fail("该手机号已被注册");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            codeTimes.put(phone, System.currentTimeMillis());
            // No text message goes out; the code is only printed to standard output and returned
            // as testcode.
            System.out.println("[stub-server] SMS to " + phone + ": 您的验证码是 " + code + "，10分钟内有效");
            return msg("验证码已发送", o("testcode", code));
        });
        a.put("app/smscode/checkSms", p -> {
            String phone = phone(p.s("phone")), code = p.need("code", "请输入验证码");
            Long t = codeTimes.get(phone);
            if (!code.equals(codes.get(phone)) || System.currentTimeMillis() - t > CODE_MS) throw new Fail("验证码错误");
            codes.remove(phone);
            verified.put(phone, System.currentTimeMillis());
            return msg("验证成功", null);
        });
        a.put("app/user/login", p -> {
            String phone = phone(p.s("phone"));
            if (!wasVerified(phone)) throw new Fail("请先获取并填写验证码");
            verified.remove(phone);
            return msg("登录成功", info(byId.get(loginUser(phone))));
        });
        a.put("app/user/modifyUserPhone", p -> {
            User u = user(p);
            String np = phone(p.s("newPhone"));
            if (!u.phone.equals(p.s("oldPhone"))) throw new Fail("原手机号不正确");
            if (byPhone.containsKey(np)) throw new Fail("该手机号已被注册");
            if (!wasVerified(np)) throw new Fail("请先验证新手机号");
            verified.remove(np);
            byPhone.remove(u.phone);
            u.phone = np;
            byPhone.put(np, u);
            return msg("手机号修改成功", info(u));
        });
        a.put("app/user/modifyUserInfo", p -> {
            User u = user(p);
            if (p.m.containsKey("sex") && !p.s("sex").matches("[01]")) throw new Fail("性别不正确");
            if (p.m.containsKey("headUrl")) u.headUrl = p.s("headUrl");
            if (p.m.containsKey("nickname")) u.nickname = p.s("nickname");
            if (p.m.containsKey("sex")) u.sex = p.s("sex");
            if (p.m.containsKey("autograph")) u.autograph = p.s("autograph");
            return msg("修改成功", info(u));
        });
        a.put("app/upload/uploadFile", p -> {
            if (p.file == null || p.file.length == 0) throw new Fail("请选择文件");
            String fn = p.fileName, ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : "";
            String url = s.putFile("u" + s.next() + ext, p.file);
            return msg(url, o("url", url));
        });
        a.put("app/feedback/addFeedBack", p -> {
            User u = user(p);
            feedback.add(o("userId", u.id, "role", p.s("role"), "content", p.need("content", "请输入反馈内容"), "addTime", System.currentTimeMillis()));
            return msg("提交成功，感谢您的反馈", null);
        });
        a.put("app/withdrawals/userRealAuth", p -> {
            User u = user(p);
            String name = p.need("realName", "请输入真实姓名"), id = p.s("idCard").toUpperCase();
            if (!idValid(id)) throw new Fail("身份证号码不正确");
            if (idNames.containsKey(id) && !idNames.get(id).equals(name)) throw new Fail("身份证号码与姓名不一致");
            idNames.put(id, name);
            u.isauth = "1";
            u.username = name;
            u.idCard = id;
            return msg("实名认证成功", info(u));
        });
    }

    static String phone(String p) {
        if (!p.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        return p;
    }

    private boolean wasVerified(String phone) {
        Long t = verified.get(phone);
        return t != null && System.currentTimeMillis() - t <= CODE_MS;
    }

    /** the user of the request's userId */
    User user(StubServer.P p) {
        User u = byId.get(p.i("userId"));
        if (u == null) throw new Fail(p.i("userId") == 0 ? "请先登录" : "用户不存在");
        return u;
    }

    /** the user of this phone (made when new); its id. Tests may log a user in with it directly. */
    public int loginUser(String phone) {
        User u = byPhone.get(phone);
        if (u == null) {
            u = new User();
            u.id = nextUser++;
            u.phone = phone;
            byPhone.put(phone, u);
            byId.put(u.id, u);
            s.wallet.points(u.id, 10, "新用户注册");
            s.log("new user " + u.id + " " + phone);
        }
        if (s.push != null) s.push.loggedIn(u.id);
        return u.id;
    }

    public String lastSmsCode(String phone) {
        synchronized (s) {
            return codes.get(phone);
        }
    }

    JSONObject info(User u) {
        return o("userId", u.id, "phone", u.phone, "nickname", u.nickname, "headUrl", u.headUrl, "sex", u.sex, "autograph", u.autograph,
                "username", u.username, "role", "0", "isauth", u.isauth, "balance", StubServer.r2(u.balance), "income", StubServer.r2(u.income),
                "onlinestate", s.push != null && s.push.isConnected(u.id) ? "1" : "0", "isTriver", s.rides.active(u.id) != null ? 1 : 0,
                "platPhone", StubServer.PLAT_PHONE);
    }

    // ---------- id card ----------

    /** 18 characters, a real birth date, and the ISO 7064 MOD 11-2 check character */
    static boolean idValid(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (d.getYear() < 1900 || d.isAfter(LocalDate.now())) return false;
        } catch (Exception e) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** the id-card check service: GET key, idcard, realname */
    JSONObject juhe(StubServer.P p) {
        String id = p.s("idcard").toUpperCase(), name = p.s("realname");
        // Any non-empty key is accepted here; the real service rejects keys it did not issue.
        if (p.s("key").isEmpty()) return o("reason", "错误的请求KEY", "result", JSONObject.NULL, "error_code", 10001);
        if (id.isEmpty() || name.isEmpty()) return o("reason", "身份证号码和真实姓名不能为空", "result", JSONObject.NULL, "error_code", 210301);
        if (!id.matches("\\d{17}[\\dX]")) return o("reason", "身份证号码格式错误", "result", JSONObject.NULL, "error_code", 210302);
        // Unlike the real check against official records, a valid number matches whatever name
        // first comes with it here, and from then on only that name.
        boolean match = idValid(id) && (!idNames.containsKey(id) || idNames.get(id).equals(name));
        if (match) idNames.put(id, name);
        s.log("id-card check " + id + " " + name + " -> " + (match ? 1 : 2));
        return o("reason", "成功", "result", o("realname", name, "idcard", id, "res", match ? 1 : 2), "error_code", 0);
    }
}
