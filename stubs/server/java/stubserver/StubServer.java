// Stand-in for the app's servers: HTTPS (API, pages, files, id-card check, /stub/ control), start/stop and main.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final String PLAT_PHONE = "4008008000";

    public interface Handler {
        Object call(P p) throws Exception;
    }

    /** a handler's failure: result_code "1" with this message */
    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    /** data with its own message */
    static class Msg {
        final String msg;
        final Object data;

        Msg(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    /** request parameters (query + form or multipart) */
    public static class P {
        public final Map<String, String> m = new HashMap<>();
        byte[] file;
        String fileName;

        public P(String... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        }

        public String s(String k) {
            String v = m.get(k);
            return v == null ? "" : v.trim();
        }

        public double d(String k) {
            try {
                double v = Double.parseDouble(s(k));
                return Double.isNaN(v) || Double.isInfinite(v) ? 0 : v;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int i(String k) {
            return (int) d(k);
        }

        public long l(String k) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return (long) d(k);
            }
        }

        public String need(String k, String what) {
            if (s(k).isEmpty()) throw new Fail(what);
            return s(k);
        }
    }

    public final int httpPort, pushPort;
    public final String base;
    public boolean verbose;
    final Map<String, Handler> api = new HashMap<>(), pages = new HashMap<>(), control = new TreeMap<>();
    final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    int seq = 1;
    final long started = System.currentTimeMillis();
    HttpServer http;
    Push push;
    public Accounts accounts;
    public Rides rides;
    public Carpool carpool;
    public Delivery delivery;
    public Wallet wallet;
    public Messages messages;

    StubServer(int httpPort, int pushPort) {
        this.httpPort = httpPort;
        this.pushPort = pushPort;
        base = "https://127.0.0.1:" + httpPort + "/chengct";
        accounts = new Accounts(this);
        wallet = new Wallet(this);
        rides = new Rides(this);
        carpool = new Carpool(this);
        delivery = new Delivery(this);
        messages = new Messages(this);
        new Pages(this);
        control.put("/stub/device/login", p -> {
            loginElsewhere(accounts.user(p).id, p.s("token").isEmpty() ? "device" + next() : p.s("token"));
            return o("userId", p.i("userId"));
        });
    }

    public static StubServer start(int httpPort, int pushPort) throws IOException {
        StubServer s = new StubServer(httpPort, pushPort);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        s.http = https;
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        try {
            s.push = new Push(s, pushPort);
        } catch (IOException e) {
            s.http.stop(0);
            throw e;
        }
        return s;
    }

    /** the TLS key the build makes for 127.0.0.1 (-Dstub.keystore, else target/stub-tls/server.p12; password changeit) */
    static SSLContext tls() throws IOException {
        char[] pass = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/server.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            // the first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters SunJSSE's engine cannot start with
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (push != null) push.close();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 1 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? Integer.parseInt(args[1]) : 8066);
        s.verbose = true;
        s.seed(22.5431, 114.0579);
        s.log("stand-in server: https://127.0.0.1:" + s.httpPort + " (API under /chengct/rest/, control under /stub/), push tcp 127.0.0.1:" + s.pushPort);
        s.log("control paths: " + s.control.keySet());
        Thread.currentThread().join();
    }

    /** some drivers of every service near (lat, lon), for running by hand */
    public void seed(double lat, double lon) {
        String[] types = {"0", "2", "2", "2", "3", "4", "5"};
        for (int i = 0; i < types.length; i++) {
            double a = i * 0.9;
            control("/stub/drivers/add", "type", types[i], "carcata", "" + i,
                    "lat", "" + (lat + 0.006 * Math.cos(a)), "lon", "" + (lon + 0.006 * Math.sin(a)));
        }
    }

    /** runs a /stub/ control operation in-process; returns its data */
    public synchronized Object control(String path, String... kv) {
        Handler h = control.get(path);
        if (h == null) throw new Fail("no control " + path);
        try {
            Object r = h.call(new P(kv));
            return r instanceof Msg ? ((Msg) r).data : r;
        } catch (Fail e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** the next request to this API path fails, as a server in trouble answers it (result_code "1"); for tests of failed requests */
    public synchronized void failNext(String path, String message) {
        Handler h = api.get(path);
        api.put(path, p -> {
            api.put(path, h);
            throw new Fail(message);
        });
    }

    public String lastSmsCode(String phone) {
        return accounts.lastSmsCode(phone);
    }

    public boolean isConnected(int userId) {
        return push.isConnected(userId);
    }

    /** sends a push message to a user's connection; false when the user is not connected */
    public boolean push(int userId, String method, Object con) {
        return push.push(userId, method, con);
    }

    /** the user logs in on another device (token): that device connects to the push server */
    public void loginElsewhere(int userId, String token) throws IOException {
        push.device(userId, token);
    }

    void log(String s) {
        if (verbose) System.out.println("[stub-server] " + s);
    }

    int next() {
        return seq++;
    }

    // ---------- HTTP ----------

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json;charset=utf-8";
        int status = 200;
        try {
            P p = params(ex);
            String rest = path.startsWith("/chengct/rest/") ? path.substring(14) : null;
            boolean post = "POST".equals(ex.getRequestMethod());
            if (rest != null && post && api.containsKey(rest)) {
                out = envelope(api.get(rest), p, rest);
            } else if (path.startsWith("/stub/") && control.containsKey(path)) {
                out = envelope(control.get(path), p, path);
            } else if (rest != null && pages.containsKey(rest)) {
                synchronized (this) {
                    out = ((String) pages.get(rest).call(p)).getBytes(StandardCharsets.UTF_8);
                }
                type = "text/html;charset=utf-8";
            } else if (path.startsWith("/chengct/files/") && files.containsKey(path.substring(15))) {
                out = files.get(path.substring(15));
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            } else if (path.equals("/idcard/query")) {
                synchronized (this) {
                    out = accounts.juhe(p).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                status = 404;
                out = ("no such path " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        } catch (Fail e) {
            status = 404;
            out = e.getMessage().getBytes(StandardCharsets.UTF_8);
            type = "text/plain;charset=utf-8";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private byte[] envelope(Handler h, P p, String what) throws Exception {
        JSONObject env = new JSONObject();
        synchronized (this) {
            try {
                Object r = h.call(p);
                env.put("result_code", "0");
                env.put("message", r instanceof Msg ? ((Msg) r).msg : "成功");
                env.put("data", r instanceof Msg ? ((Msg) r).data : r);
            } catch (Fail e) {
                env.put("result_code", "1");
                env.put("message", e.getMessage());
            }
        }
        log(what + " " + p.m + (p.fileName != null ? " file " + p.fileName : "") + " -> " + env);
        return env.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static P params(HttpExchange ex) throws IOException {
        P p = new P();
        form(p, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(p, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            form(p, new String(body, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void form(P p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(P p, byte[] b, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2, head = indexOf(b, "\r\n\r\n".getBytes(), start), next = indexOf(b, sep, start);
            if (head < 0 || next < 0) break;
            String h = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] v = java.util.Arrays.copyOfRange(b, head + 4, next - 2);
            String name = attr(h, "name"), fn = attr(h, "filename");
            if (fn != null) {
                p.file = v;
                p.fileName = fn;
            } else if (name != null) {
                p.m.put(name, new String(v, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String h, String a) {
        int i = h.indexOf(" " + a + "=\"");
        if (i < 0) i = h.indexOf(";" + a + "=\"");
        if (i < 0) return null;
        i += a.length() + 3;
        return h.substring(i, h.indexOf('"', i));
    }

    private static int indexOf(byte[] b, byte[] x, int from) {
        outer:
        for (int i = from; i <= b.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------- helpers for the areas ----------

    /** stores a file; returns its URL under the server's DOMAIN */
    String putFile(String name, byte[] data) {
        files.put(name, data);
        return base + "/files/" + name;
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return j;
    }

    static JSONObject merge(JSONObject into, JSONObject from) throws Exception {
        for (java.util.Iterator<String> i = from.keys(); i.hasNext(); ) {
            String k = i.next();
            into.put(k, from.get(k));
        }
        return into;
    }

    static Msg msg(String m, Object data) {
        return new Msg(m, data);
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** great-circle distance in km */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "lon,lat" -> {lat, lon} */
    static double[] lonLat(String s) {
        String[] a = s.split(",");
        if (a.length != 2) throw new Fail("坐标格式错误");
        try {
            return new double[]{Double.parseDouble(a[1].trim()), Double.parseDouble(a[0].trim())};
        } catch (NumberFormatException e) {
            throw new Fail("坐标格式错误");
        }
    }

    /** page (from 1) of rows items, newest first as given */
    static JSONArray page(List<JSONObject> all, P p) {
        int rows = p.i("rows") > 0 ? p.i("rows") : 10, page = Math.max(1, p.i("page"));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * rows; i < Math.min(all.size(), page * rows); i++) a.put(all.get(i));
        return a;
    }

    static <T> List<T> newestFirst(List<T> l) {
        List<T> r = new ArrayList<>(l);
        java.util.Collections.reverse(r);
        return r;
    }

    static byte[] png(int w, int h, int rgb) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) img.setRGB(x, y, y < h * 3 / 4 ? rgb : 0xFFFFFF);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", bo);
            return bo.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
