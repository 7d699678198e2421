// Stand-in for the app's push server (TCP): 4-byte length frames, JSON (GBK out, UTF-8 in), PING/OK login, second-login notice, pushes, nearby drivers.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class Push {
    static final Charset GBK = Charset.forName("GBK");

    class Conn {
        final Socket so;
        final DataOutputStream out;
        Integer user, kickedUser;
        String token;
        long lastPing;

        Conn(Socket so) throws IOException {
            this.so = so;
            out = new DataOutputStream(so.getOutputStream());
        }

        synchronized void send(JSONObject j) {
            try {
                byte[] b = j.toString().getBytes(GBK);
                out.writeInt(b.length);
                out.write(b);
                out.flush();
            } catch (IOException e) {
                drop(this);
            }
        }
    }

    final StubServer s;
    final ServerSocket ss;
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    final List<Socket> devices = new CopyOnWriteArrayList<>();
    final Map<Integer, Conn> users = new ConcurrentHashMap<>();
    volatile boolean running = true;

    Push(StubServer s, int port) throws IOException {
        this.s = s;
        ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptLoop, "stub-push-accept");
        daemon(this::pingLoop, "stub-push-ping");
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Conn c = new Conn(ss.accept());
                conns.add(c);
                s.log("push: connection from " + c.so.getRemoteSocketAddress());
                ping(c);
                daemon(() -> readLoop(c), "stub-push-conn");
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** PING every half second until the connection has a user, then every 5 s (a frame sent before the client listens is lost) */
    private void pingLoop() {
        while (running) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            for (Conn c : conns) if (now - c.lastPing > (c.user == null ? 400 : 5000)) ping(c);
        }
    }

    private void ping(Conn c) {
        c.lastPing = System.currentTimeMillis();
        c.send(StubServer.o("method", "PING", "code", 0, "msg", "SUCCESS"));
    }

    private void readLoop(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.so.getInputStream());
            while (running) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                String text = new String(b, StandardCharsets.UTF_8);
                try {
                    handle(c, new JSONObject(text));
                } catch (Exception e) {
                    s.log("push: bad frame " + text + " " + e);
                }
            }
        } catch (IOException e) {
            drop(c);
        }
    }

    private void handle(Conn c, JSONObject j) {
        String method = j.optString("method");
        JSONObject con = j.optJSONObject("con");
        if (con == null) con = new JSONObject();
        synchronized (s) {
            if ("OK".equals(method)) {
                login(c, con.optInt("id"), con.optString("token"));
            } else if (Rides.NEARBY.containsKey(method)) {
                JSONArray list = s.rides.nearby(method, con);
                s.log("push: " + method + " " + con + " -> " + list.length() + " drivers");
                c.send(list.length() > 0 ? StubServer.o("method", method, "code", 0, "msg", "SUCCESS", "con", list)
                        : StubServer.o("method", method, "code", -1, "msg", "附近暂无空闲司机"));
            } else {
                s.log("push: unhandled " + j);
            }
        }
    }

    /** the app's OK answer to PING: {id, role, token} */
    private void login(Conn c, int userId, String token) {
        if (userId <= 0) return;
        if (c.kickedUser != null && c.kickedUser == userId && token.equals(c.token)) return; // a device that was sent offline
        if (c.user != null && c.user == userId && token.equals(c.token)) return; // heartbeat
        Conn old = users.get(userId);
        if (old != null && old != c && !token.equals(old.token)) {
            old.send(StubServer.o("method", "USER_LOGIN", "code", 0, "msg", "SUCCESS", "con",
                    StubServer.o("msg", "您的账号已在其他设备登录，您已被迫下线")));
            old.kickedUser = userId;
            old.user = null;
            s.log("push: user " + userId + " logged in elsewhere, offline notice sent to the older connection");
        } else if (old != null && old != c) {
            old.user = null;
        }
        c.user = userId;
        c.token = token;
        c.kickedUser = null;
        users.put(userId, c);
        s.log("push: user " + userId + " connected (token " + token + ")");
    }

    /** an HTTP login of the user: a device it was sent offline from may come back */
    void loggedIn(int userId) {
        for (Conn c : conns) if (c.kickedUser != null && c.kickedUser == userId) c.kickedUser = null;
    }

    /** another device of the user logs in: a client that answers PING with OK {id, role 0, token} */
    void device(int userId, String token) throws IOException {
        loggedIn(userId);
        Socket so = new Socket(InetAddress.getByName("127.0.0.1"), ss.getLocalPort());
        devices.add(so);
        daemon(() -> {
            try {
                DataInputStream in = new DataInputStream(so.getInputStream());
                DataOutputStream out = new DataOutputStream(so.getOutputStream());
                byte[] ok = StubServer.o("method", "OK", "code", 0, "msg", "SUCCESS", "con", StubServer.o("id", userId, "role", 0, "token", token))
                        .toString().getBytes(StandardCharsets.UTF_8);
                while (running) {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    if (new String(b, GBK).contains("\"PING\"")) {
                        out.writeInt(ok.length);
                        out.write(ok);
                        out.flush();
                    }
                }
            } catch (IOException ignored) {
            }
        }, "stub-push-device");
    }

    private void drop(Conn c) {
        conns.remove(c);
        if (c.user != null) users.remove(c.user, c);
        try {
            c.so.close();
        } catch (IOException ignored) {
        }
    }

    boolean isConnected(int userId) {
        return users.containsKey(userId);
    }

    boolean push(int userId, String method, Object con) {
        Conn c = users.get(userId);
        s.log("push: " + method + " to user " + userId + (c == null ? " (not connected, dropped) " : " ") + con);
        if (c == null) return false;
        c.send(StubServer.o("method", method, "code", 0, "msg", "SUCCESS", "con", con));
        return true;
    }

    void close() {
        running = false;
        try {
            ss.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) drop(c);
        for (Socket d : devices) {
            try {
                d.close();
            } catch (IOException ignored) {
            }
        }
    }
}
