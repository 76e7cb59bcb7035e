// Part of the backend stand-in: what the chat screen does besides text. Uploading the file of a
// picture, voice or video message (message/send_message then sends it), sending roses to the other
// user (in "open the chat" mode also opening their chat for good, store.openChats, which
// user/get_user_info's simple_info reports as chat_switch) and paying the roses a priced video
// asks before watching it.
//
// Roses follow MoneyActions' keys: the user map's mg_count (Integer) is what a user holds, and each
// movement between two users is a store.roseLog row {from_id, to_id, mg_count (Integer), add_time,
// type, remark}; with a remark, user/get_my_roselog shows it as type 4/-4, without as 1/-1.
package stubserver;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class ChatActions {

    /** The longer side of a picture's small_img. */
    private static final int SMALL_SIDE = 190;

    private ChatActions() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // Multipart POST: the "chatfile" part of a message of file_type (2 picture, 3 voice, 6 video),
        // for a video also its cover as the "small_img" part. Replies {msg_content, small_img,
        // file_size}, paths under WEB_ROOT_URL; a picture's small_img is a scaled copy.
        // 001 unknown user, 002 no file.
        server.on("message", "upload_chat_file", request -> {
            String file = request.files.get("chatfile");
            if (store.user(request.get("yh_id")) == null) {
                return StubServer.code("001");
            }
            if (file == null) {
                return StubServer.code("002");
            }
            String small = "";
            if (request.get("file_type").equals("2")) {
                small = smallCopy(server.uploadDir, file);
            } else if (request.get("file_type").equals("6") && request.files.get("small_img") != null) {
                small = request.files.get("small_img");
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("msg_content", file);
            result.put("small_img", small);
            result.put("file_size", String.valueOf(new File(server.uploadDir, file).length()));
            return StubServer.ok(result);
        });

        // from_id gives to_id mg_count roses. open_chat "1" (the rose gate before chatting) also opens
        // their chat for good when the roses are at least store.chatRoses, the count the login gave.
        // Replies {mg_count (the sender's roses left), chat_switch}. 001 unknown user, 002 not a
        // positive count, 005 too few roses.
        server.on("message", "send_roses", request -> {
            String from = request.get("from_id");
            String to = request.get("to_id");
            Map<String, Object> sender = store.user(from);
            int roses = request.getInt("mg_count", 0);
            if (sender == null || store.user(to) == null || from.equals(to)) {
                return StubServer.code("001");
            }
            if (roses < 1) {
                return StubServer.code("002");
            }
            if (num(sender.get("mg_count")) < roses) {
                return StubServer.code("005");
            }
            boolean open = request.get("open_chat").equals("1") && roses >= store.chatRoses;
            move(store, from, to, roses, open ? "永久聊天" : "");
            if (open) {
                store.openChats.add(MainActions.pair(from, to));
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("mg_count", num(sender.get("mg_count")));
            result.put("chat_switch", store.openChats.contains(MainActions.pair(from, to)) ? 1 : 0);
            return StubServer.ok(result);
        });

        // yh_id pays the need_mg roses of the video message msg_id sent to them; the roses go to its
        // sender and the message is marked to_paied. Paying again costs nothing. Replies {mg_count,
        // to_paied}. 001 no such message to this user, 005 too few roses.
        server.on("message", "pay_for_video", request -> {
            String uid = request.get("yh_id");
            Map<String, Object> payer = store.user(uid);
            Map<String, Object> msg = null;
            for (Map<String, Object> m : store.messages) {
                if (request.get("msg_id").equals(String.valueOf(m.get("msg_id"))) && uid.equals(m.get("to_id"))) {
                    msg = m;
                }
            }
            if (payer == null || msg == null) {
                return StubServer.code("001");
            }
            int need = num(msg.get("need_mg"));
            if (num(msg.get("to_paied")) != 1) {
                if (num(payer.get("mg_count")) < need) {
                    return StubServer.code("005");
                }
                if (need > 0) {
                    move(store, uid, String.valueOf(msg.get("from_id")), need, "观看视频");
                }
                msg.put("to_paied", 1);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("mg_count", num(payer.get("mg_count")));
            result.put("to_paied", 1);
            return StubServer.ok(result);
        });
    }

    /** Moves roses between two users and logs the movement. */
    private static void move(Store store, String from, String to, int roses, String remark) {
        Map<String, Object> sender = store.user(from);
        Map<String, Object> receiver = store.user(to);
        sender.put("mg_count", num(sender.get("mg_count")) - roses);
        receiver.put("mg_count", num(receiver.get("mg_count")) + roses);
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("from_id", from);
        log.put("to_id", to);
        log.put("mg_count", roses);
        log.put("add_time", Store.now());
        log.put("type", remark.isEmpty() ? "1" : "4");
        log.put("remark", remark);
        store.roseLog.add(log);
    }

    /** A scaled copy of an uploaded picture, or the picture itself when it cannot be read. */
    private static String smallCopy(File dir, String name) {
        try {
            BufferedImage image = ImageIO.read(new File(dir, name));
            if (image == null) {
                return name;
            }
            double scale = Math.min(1.0, (double) SMALL_SIDE / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) (image.getWidth() * scale));
            int h = Math.max(1, (int) (image.getHeight() * scale));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            small.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            String smallName = name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.')) + "_s.jpg";
            ImageIO.write(small, "jpg", new File(dir, smallName));
            return smallName;
        } catch (Exception e) {
            return name;
        }
    }

    /** A number kept as Integer or text; absent or not a number is 0. */
    private static int num(Object value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
