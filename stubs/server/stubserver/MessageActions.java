// Part of the backend stand-in: sending a chat message. The message goes into store.messages with
// the keys message/get_message_tome hands out, not yet received, so the recipient gets it on the
// next fetch.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class MessageActions {

    private MessageActions() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // from_id sends msg_content (msg_type: 1 text, 2 picture, 3 voice, 6 video) to to_id.
        // Replies {msg_id, add_time}; 001 when either user is unknown.
        server.on("message", "send_message", request -> {
            String from = request.get("from_id");
            String to = request.get("to_id");
            if (store.user(from) == null || store.user(to) == null) {
                return StubServer.code("001");
            }
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("msg_id", String.valueOf(store.nextId()));
            msg.put("from_id", from);
            msg.put("to_id", to);
            msg.put("msg_type", request.getInt("msg_type", 1));
            msg.put("from_type", 1);
            msg.put("is_readed", 0);
            msg.put("msg_content", request.get("msg_content"));
            msg.put("small_img", request.get("small_img"));
            msg.put("sound_length", request.get("sound_length"));
            msg.put("file_size", request.get("file_size"));
            msg.put("need_mg", request.getInt("need_mg", 0));
            msg.put("video_delete_auto", request.getInt("video_delete_auto", 0));
            msg.put("to_paied", 0);
            msg.put("add_time", Store.now());
            msg.put("received", "0");
            store.messages.add(msg);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("msg_id", msg.get("msg_id"));
            result.put("add_time", msg.get("add_time"));
            return StubServer.ok(result);
        });
    }
}
