// Part of the backend stand-in: what one user does to another from the user's page. Saying hello
// (the sender's hi_text becomes a message to the other user), following and unfollowing
// (store.fans), asking for photos (a message too), "change one" (another user of the profile's
// sex) and reports.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UseractActions {

    /** Hellos a user who is not a VIP (user_type 2) may send in one day; one more answers 003. */
    public static final int HELLO_DAILY_LIMIT = 10;
    /** The greeting sent when the sender has not set a hi_text of their own. */
    public static final String DEFAULT_HELLO = "你好, 很高兴认识你";
    /** The message an album request sends. */
    public static final String ASK_PHOTO_TEXT = "我想看看你的照片, 上传几张吧";

    /** Reports of the server registered last: {r_id, yh_id, r_yh_id, reason_cate, report_reason, add_time}. */
    public static final List<Map<String, Object>> REPORTS = new ArrayList<>();

    private static final long DAY_SECONDS = 24 * 60 * 60;

    private final Store store;

    UseractActions(StubServer server) {
        store = server.store;
        REPORTS.clear();

        // 001 unknown user, 002 already greeted, 003 the day's hellos used up (not VIP). The
        // result is [{msg_id, add_time, msg_content}] of the message stored for the receiver.
        server.on("useract", "send_hello", request -> {
            String from = request.get("yh_id");
            String to = request.get("hi_to_id");
            Map<String, Object> sender = store.user(from);
            if (sender == null || store.user(to) == null || from.equals(to)) {
                return StubServer.code("001");
            }
            int today = 0;
            long dayStart = Long.parseLong(Store.now()) / DAY_SECONDS * DAY_SECONDS;
            for (Map<String, Object> msg : store.messages) {
                if ("1".equals(msg.get("hello")) && from.equals(msg.get("from_id"))) {
                    if (to.equals(msg.get("to_id"))) {
                        return StubServer.code("002");
                    }
                    if (Long.parseLong(String.valueOf(msg.get("add_time"))) >= dayStart) {
                        today++;
                    }
                }
            }
            if (!"2".equals(String.valueOf(sender.get("user_type"))) && today >= HELLO_DAILY_LIMIT) {
                return StubServer.code("003");
            }
            Object hiText = sender.get("hi_text");
            String text = hiText == null || String.valueOf(hiText).trim().isEmpty() ? DEFAULT_HELLO : String.valueOf(hiText);
            Map<String, Object> msg = message(from, to, text);
            msg.put("hello", "1");
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[] {"msg_id", "add_time", "msg_content"}) {
                row.put(key, msg.get(key));
            }
            List<Object> result = new ArrayList<>();
            result.add(row);
            return StubServer.ok(result);
        });

        // 001 unknown user. Following twice keeps one record.
        server.on("useract", "make_fans", request -> {
            String fan = request.get("yh_id");
            String idol = request.get("f_to_id");
            if (store.user(fan) == null || store.user(idol) == null || fan.equals(idol)) {
                return StubServer.code("001");
            }
            if (!follows(fan, idol)) {
                Map<String, Object> follow = new LinkedHashMap<>();
                follow.put("from_id", fan);
                follow.put("to_id", idol);
                follow.put("add_time", Store.now());
                store.fans.add(follow);
            }
            return StubServer.ok("");
        });

        // 001 not following that user.
        server.on("useract", "remove_be_fans", request -> {
            String fan = request.get("yh_id");
            String idol = request.get("f_to_id");
            boolean removed = store.fans.removeIf(f -> fan.equals(f.get("from_id")) && idol.equals(f.get("to_id")));
            return removed ? StubServer.ok("") : StubServer.code("001");
        });

        // 001 unknown user. The request reaches the other user as a message.
        server.on("useract", "ask_photo", request -> {
            String from = request.get("from_yh_id");
            String to = request.get("to_yh_id");
            if (store.user(from) == null || store.user(to) == null || from.equals(to)) {
                return StubServer.code("001");
            }
            Map<String, Object> msg = message(from, to, ASK_PHOTO_TEXT);
            return StubServer.ok(msg.get("msg_id"));
        });

        // Another user of the profile's sex, neither the profile, the visitor nor the service
        // account, picked at random; 001 when there is none.
        server.on("useract", "change_one", request -> {
            String shown = request.get("yh_id");
            String visitor = request.get("visitor_id");
            Map<String, Object> profile = store.user(shown);
            if (profile == null) {
                return StubServer.code("001");
            }
            String sex = String.valueOf(profile.get("sex"));
            List<String> others = new ArrayList<>();
            for (Map<String, Object> user : store.users.values()) {
                String uid = String.valueOf(user.get("yh_id"));
                if (sex.equals(String.valueOf(user.get("sex"))) && !uid.equals(shown) && !uid.equals(visitor)
                        && !uid.equals(Store.SERVICE_UID)) {
                    others.add(uid);
                }
            }
            if (others.isEmpty()) {
                return StubServer.code("001");
            }
            return StubServer.ok(others.get((int) (Math.random() * others.size())));
        });

        // 001 unknown user, 003 this user was reported by the same reporter before.
        server.on("useract", "send_report", request -> {
            String from = request.get("yh_id");
            String to = request.get("r_yh_id");
            if (store.user(from) == null || store.user(to) == null) {
                return StubServer.code("001");
            }
            for (Map<String, Object> report : REPORTS) {
                if (from.equals(report.get("yh_id")) && to.equals(report.get("r_yh_id"))) {
                    return StubServer.code("003");
                }
            }
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("r_id", String.valueOf(store.nextId()));
            report.put("yh_id", from);
            report.put("r_yh_id", to);
            report.put("reason_cate", request.get("reason_cate"));
            report.put("report_reason", request.get("report_reason"));
            report.put("add_time", Store.now());
            REPORTS.add(report);
            return StubServer.ok("");
        });
    }

    /** Stores a text message from one user to another, as message/get_message_tome hands it out. */
    private Map<String, Object> message(String from, String to, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("msg_id", String.valueOf(store.nextId()));
        msg.put("from_id", from);
        msg.put("to_id", to);
        msg.put("msg_type", 1);
        msg.put("from_type", 1);
        msg.put("msg_content", text);
        msg.put("add_time", Store.now());
        msg.put("received", "0");
        store.messages.add(msg);
        return msg;
    }

    private boolean follows(String fan, String idol) {
        for (Map<String, Object> f : store.fans) {
            if (fan.equals(f.get("from_id")) && idol.equals(f.get("to_id"))) {
                return true;
            }
        }
        return false;
    }
}
