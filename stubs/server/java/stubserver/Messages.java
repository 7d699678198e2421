// Stand-in for the app's servers: system messages and notices (read flags per user), with the back-office control to add them.
package stubserver;

import static stubserver.StubServer.Fail;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.o;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Messages {
    public static class Notice {
        public int id;
        public String title, mark, content;
        public long addTime;
        public final Set<Integer> readBy = new HashSet<>();
    }

    /** messages: {userId (0 = everyone), title, content, addTime} */
    public final List<JSONObject> messages = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    final StubServer s;

    Messages(StubServer s) {
        this.s = s;
        Map<String, StubServer.Handler> a = s.api;
        a.put("app/message/getMessList", p -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : StubServer.newestFirst(messages)) {
                int to = m.optInt("userId");
                if (to == 0 || to == p.i("userId")) l.add(m);
            }
            return StubServer.page(l, p);
        });
        a.put("admin/notice/getNotice", p -> {
            List<JSONObject> l = new ArrayList<>();
            for (Notice n : StubServer.newestFirst(notices))
                l.add(o("id", n.id, "title", n.title, "mark", n.mark, "addTime", n.addTime, "contenturl", url(n), "isRead", n.readBy.contains(p.i("userId")) ? 1 : 0));
            return StubServer.page(l, p);
        });
        a.put("admin/notice/upNoticeMsg", p -> {
            Notice n = notice(p.i("noticeId"));
            n.readBy.add(p.i("userId"));
            return msg("已读", o("id", n.id, "isRead", 1));
        });

        Map<String, StubServer.Handler> c = s.control;
        c.put("/stub/message/add", p -> {
            JSONObject m = o("userId", p.i("userId"), "title", p.need("title", "title?"), "content", p.s("content"), "addTime", System.currentTimeMillis());
            messages.add(m);
            return m;
        });
        c.put("/stub/notice/add", p -> {
            Notice n = new Notice();
            n.id = s.next();
            n.title = p.need("title", "title?");
            n.mark = p.s("mark");
            n.content = p.s("content");
            n.addTime = System.currentTimeMillis();
            notices.add(n);
            return o("id", n.id, "contenturl", url(n));
        });
    }

    Notice notice(int id) {
        for (Notice n : notices) if (n.id == id) return n;
        throw new Fail("公告不存在");
    }

    String url(Notice n) {
        return s.base + "/rest/admin/notice/getNoticeDeta?id=" + n.id;
    }
}
