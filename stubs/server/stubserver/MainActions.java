// Part of the backend stand-in: what the main screen asks for. Browsing users of the other sex,
// the two rankings, the black house, a user's profile (user/get_user_info, for every screen that
// reads it), saving more-info columns, fetching and acknowledging my messages, and the latest app
// version.
//
// A user's profile lives in one place: the user's map in store.users. get_user_info reads these
// keys (strings unless marked int), with the default in brackets when the map lacks the key:
//   yh_id, niki_name, avatar_small, avatar_middle, avatar, signature, birthday ("Y-M-D", the age
//   is counted from it) [1990-1-1], sex (int, 1 male, 2 female), user_type (int, 2 = VIP) [1],
//   login_province, login_city, longitude, latitude [""], reg_time, login_time (PHP seconds),
//   more info: height, weight, income, job, intersts, marriage, education, character, hi_text [""],
//   partner conditions: cond_age_min, cond_age_max, cond_height_min, cond_height_max, cond_education,
//   cond_income [""],
//   contacts: user_phone, qq_account, weixin_account [""], share_phone, share_qq, share_weixin ["0"],
//   cover: cover_type ("1" built-in, "2" uploaded) [1], cover_address (0..7 or a path) [0],
//   VIP: vip_end_time (PHP seconds) [0], girl_vip_points [0],
//   roses: mg_count (int, the roses the user holds now) [0],
//   black house: punish_reason, punish_result, punish_time (PHP seconds; set = in the black house).
// The shared lists it reads: store.photos (top_photo), store.visitors (top_vistor; a visit is
// recorded here), store.fans (top_friend = the users I follow; fans_with_visitor),
// store.messages (top_chated), store.roseLog (gift_info: boy_buy_mg_count sums the rows to me
// from "0", the shop; girl_get_mg_count sums the rows to me from other users; mg_count is int),
// store.openChats (chat_switch).
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class MainActions {

    /** The latest app version the update action reports: each new server sets the app's own
     *  versionCode 1, so nothing is offered; a test may raise it. */
    public static volatile int latestVersionCode;
    public static volatile String latestVersionName;
    /** File name of the package under the server's upload folder, served under webRootUrl. */
    public static volatile String latestApkFile;

    private static final int TOP_COUNT = 5;

    private final Store store;

    MainActions(StubServer server) {
        store = server.store;
        latestVersionCode = 1;
        latestVersionName = "1.0";
        latestApkFile = "";

        // Users of the given sex, newest registration, latest login or random; nickname and age filters.
        server.on("user", "get_user_list_page", request -> {
            String sex = request.get("user_sex");
            String nickname = request.get("search_niki").trim();
            int ageMin = request.getInt("search_age_min", -1);
            int ageMax = request.getInt("search_age_max", -1);
            Map<String, Object> visitor = store.user(request.get("visitor_id"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> user : store.users.values()) {
                int age = age(user);
                if (Store.SERVICE_UID.equals(user.get("yh_id")) || !sex.equals(str(user, "sex", "1"))
                        || !str(user, "niki_name", "").contains(nickname)
                        || (ageMin >= 0 && age < ageMin) || (ageMax >= 0 && age > ageMax)) {
                    continue;
                }
                found.add(user);
            }
            int order = request.getInt("order_type", 1);
            if (order == 3) {
                Collections.shuffle(found);
            } else {
                String key = order == 2 ? "login_time" : "reg_time";
                found.sort(Comparator.comparingLong((Map<String, Object> u) -> num(u.get(key))).reversed());
            }
            Map<String, Object> result = StubServer.page(found, request);
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) result.get("list")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> user = (Map<String, Object>) o;
                Map<String, Object> row = listRow(user);
                row.put("avatar_middle", str(user, "avatar_middle", ""));
                row.put("sex", (int) num(user.get("sex")));
                row.put("location_distance", distance(visitor, user));
                list.add(row);
            }
            result.put("list", list);
            return StubServer.ok(result);
        });

        server.on("user", "get_ranking_boy", request -> ranking(request, "1"));
        server.on("user", "get_ranking_gril", request -> ranking(request, "2"));

        // The black house: users under a punishment, latest first.
        server.on("feedback", "get_roselog_to_me", request -> {
            List<Map<String, Object>> punished = new ArrayList<>();
            for (Map<String, Object> user : store.users.values()) {
                if (!str(user, "punish_time", "").isEmpty()) {
                    punished.add(user);
                }
            }
            punished.sort(Comparator.comparingLong((Map<String, Object> u) -> num(u.get("punish_time"))).reversed());
            Map<String, Object> result = StubServer.page(punished, request);
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) result.get("list")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> user = (Map<String, Object>) o;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("r_yh_niki", str(user, "niki_name", ""));
                row.put("r_yh_id", str(user, "yh_id", ""));
                row.put("r_yh_sex", (int) num(user.get("sex")));
                row.put("reason_cate", str(user, "punish_reason", ""));
                row.put("opted_result", str(user, "punish_result", ""));
                row.put("opted_time", str(user, "punish_time", ""));
                list.add(row);
            }
            result.put("list", list);
            return StubServer.ok(result);
        });

        server.on("user", "get_user_info", this::userInfo);

        // Stores the columns cols_strings names, each from the parameter of that name.
        server.on("user", "save_new_moreinfo", request -> {
            Map<String, Object> user = store.user(request.get("yh_id"));
            if (user == null) {
                return StubServer.code("001");
            }
            // The greeting is for VIPs only: 007 for a user who is not one.
            if (request.get("cols_strings").contains("hi_text") && num(user.getOrDefault("user_type", 1)) != 2) {
                return StubServer.code("007");
            }
            for (String col : request.get("cols_strings").split(",")) {
                if (!col.trim().isEmpty()) {
                    user.put(col.trim(), request.get(col.trim()));
                }
            }
            return StubServer.ok(new LinkedHashMap<>());
        });

        // My messages not yet received (from_id -1 = from anyone), oldest first.
        server.on("message", "get_message_tome", request -> {
            String to = request.get("to_id");
            String from = request.get("from_id");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> msg : store.messages) {
                if (to.equals(str(msg, "to_id", "")) && !"1".equals(str(msg, "received", "0"))
                        && (from.equals("-1") || from.equals(str(msg, "from_id", "")))) {
                    found.add(msg);
                }
            }
            Map<String, Object> result = StubServer.page(found, request);
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) result.get("list")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> msg = (Map<String, Object>) o;
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : new String[] {"msg_id", "from_id", "to_id", "add_time", "msg_content",
                        "small_img", "sound_length", "file_size"}) {
                    row.put(key, str(msg, key, ""));
                }
                row.put("msg_type", (int) num(msg.getOrDefault("msg_type", 1)));
                row.put("from_type", (int) num(msg.getOrDefault("from_type", 1)));
                for (String key : new String[] {"is_readed", "video_delete_auto", "need_mg", "to_paied"}) {
                    row.put(key, (int) num(msg.get(key)));
                }
                list.add(row);
            }
            result.put("list", list);
            return StubServer.ok(result);
        });

        // Marks the listed messages ("id1,id2,") to to_id as received.
        server.on("message", "receive_to_local", request -> {
            Set<String> ids = new HashSet<>();
            for (String id : request.get("msg_id").split(",")) {
                ids.add(id.trim());
            }
            int marked = 0;
            for (Map<String, Object> msg : store.messages) {
                if (ids.contains(str(msg, "msg_id", "")) && request.get("to_id").equals(str(msg, "to_id", ""))) {
                    msg.put("received", "1");
                    marked++;
                }
            }
            return marked == 0 ? StubServer.code("001") : StubServer.ok(new LinkedHashMap<>());
        });

        // The latest version of the app, and where its package is served.
        server.on("common", "get_latest_version", request -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("version_code", latestVersionCode);
            result.put("version_name", latestVersionName);
            result.put("download_url", latestApkFile.isEmpty() ? "" : store.webRootUrl + latestApkFile);
            return StubServer.ok(result);
        });
    }

    /** Every info_type asked for, comma separated, each under its own key. */
    private Object userInfo(StubServer.Request request) {
        String uid = request.get("yh_id");
        Map<String, Object> user = store.user(uid);
        if (user == null) {
            return StubServer.code("001");
        }
        String visitorId = request.get("visitor_id");
        Map<String, Object> result = new LinkedHashMap<>();
        if (!visitorId.isEmpty() && !visitorId.equals(uid) && store.user(visitorId) != null) {
            store.visitors.removeIf(v -> visitorId.equals(v.get("visitor_id")) && uid.equals(v.get("yh_id")));
            Map<String, Object> visit = new LinkedHashMap<>();
            visit.put("visitor_id", visitorId);
            visit.put("yh_id", uid);
            visit.put("add_time", Store.now());
            store.visitors.add(visit);
        }
        result.put("fans_with_visitor", follows(visitorId, uid) ? 1 : 0);
        for (String type : request.get("info_type").split(",")) {
            switch (type.trim()) {
            case "simple_info":
                Map<String, Object> simple = new LinkedHashMap<>();
                for (String key : new String[] {"yh_id", "niki_name", "avatar_small", "signature", "login_city",
                        "login_province", "longitude", "latitude"}) {
                    simple.put(key, str(user, key, ""));
                }
                simple.put("age", String.valueOf(age(user)));
                simple.put("sex", (int) num(user.get("sex")));
                simple.put("user_type", (int) num(user.getOrDefault("user_type", 1)));
                // Customer service's chat is open to everyone.
                boolean service = Store.SERVICE_UID.equals(uid) || Store.SERVICE_UID.equals(visitorId);
                simple.put("chat_switch", service || store.openChats.contains(pair(uid, visitorId)) ? 1 : 0);
                result.put("simple_info", simple);
                break;
            case "top_photo":
                List<Object> photos = new ArrayList<>();
                for (int i = store.photos.size() - 1; i >= 0 && photos.size() < TOP_COUNT - 1; i--) {
                    Map<String, Object> photo = store.photos.get(i);
                    if (uid.equals(str(photo, "yh_id", ""))) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (String key : new String[] {"yhm_id", "img_src", "small_img_src", "add_time"}) {
                            row.put(key, str(photo, key, ""));
                        }
                        photos.add(row);
                    }
                }
                result.put("top_photo", photos);
                break;
            case "user_moreinfo":
                Map<String, Object> more = new LinkedHashMap<>();
                more.put("birthday", str(user, "birthday", "1990-1-1"));
                for (String key : new String[] {"height", "weight", "income", "job", "intersts", "marriage",
                        "education", "character", "hi_text", "cond_age_min", "cond_age_max", "cond_height_min", "cond_height_max",
                        "cond_education", "cond_income"}) {
                    more.put(key, str(user, key, ""));
                }
                result.put("user_moreinfo", more);
                break;
            case "user_contact":
                Map<String, Object> contact = new LinkedHashMap<>();
                for (String key : new String[] {"user_phone", "qq_account", "weixin_account"}) {
                    contact.put(key, str(user, key, ""));
                }
                for (String key : new String[] {"share_phone", "share_qq", "share_weixin"}) {
                    contact.put(key, str(user, key, "0"));
                }
                result.put("user_contact", contact);
                break;
            case "top_vistor":
                List<String> visitorIds = new ArrayList<>();
                List<String> visitTimes = new ArrayList<>();
                for (int i = store.visitors.size() - 1; i >= 0; i--) {
                    Map<String, Object> visit = store.visitors.get(i);
                    String id = str(visit, "visitor_id", "");
                    if (uid.equals(str(visit, "yh_id", "")) && !visitorIds.contains(id)) {
                        visitorIds.add(id);
                        visitTimes.add(str(visit, "add_time", ""));
                    }
                }
                result.put("top_vistor", people(visitorIds, visitTimes));
                break;
            case "top_friend":
                List<String> idols = new ArrayList<>();
                List<String> followTimes = new ArrayList<>();
                for (int i = store.fans.size() - 1; i >= 0; i--) {
                    Map<String, Object> fan = store.fans.get(i);
                    String id = str(fan, "to_id", "");
                    if (uid.equals(str(fan, "from_id", "")) && !idols.contains(id)) {
                        idols.add(id);
                        followTimes.add(str(fan, "add_time", ""));
                    }
                }
                result.put("top_friend", people(idols, followTimes));
                break;
            case "top_chated":
                List<String> peers = new ArrayList<>();
                List<String> chatTimes = new ArrayList<>();
                for (int i = store.messages.size() - 1; i >= 0; i--) {
                    Map<String, Object> msg = store.messages.get(i);
                    String from = str(msg, "from_id", "");
                    String to = str(msg, "to_id", "");
                    String peer = uid.equals(from) ? to : uid.equals(to) ? from : null;
                    if (peer != null && !peers.contains(peer)) {
                        peers.add(peer);
                        chatTimes.add(str(msg, "add_time", ""));
                    }
                }
                result.put("top_chated", people(peers, chatTimes));
                break;
            case "cover_info":
                Map<String, Object> cover = new LinkedHashMap<>();
                cover.put("cover_type", str(user, "cover_type", "1"));
                cover.put("cover_address", str(user, "cover_address", "0"));
                result.put("cover_info", cover);
                break;
            case "gift_info":
                result.put("gift_info", giftInfo(user));
                break;
            case "vip_info":
                result.put("vip_info", vipInfo(user));
                // The app reads gift_info beside vip_info whenever it asks for vip_info.
                result.put("gift_info", giftInfo(user));
                break;
            default:
                break;
            }
        }
        return StubServer.ok(result);
    }

    /** The users of one sex with their rose counts, most roses first. */
    private Object ranking(StubServer.Request request, String sex) {
        List<Map<String, Object>> ranked = new ArrayList<>();
        for (Map<String, Object> user : store.users.values()) {
            if (!Store.SERVICE_UID.equals(user.get("yh_id")) && sex.equals(str(user, "sex", "1"))) {
                ranked.add(user);
            }
        }
        String shown = sex.equals("1") ? "boy_buy_mg_count" : "girl_mg_count";
        Map<Map<String, Object>, Map<String, Object>> gifts = new IdentityHashMap<>();
        for (Map<String, Object> user : ranked) {
            gifts.put(user, giftInfo(user));
        }
        ranked.sort(Comparator.comparingLong((Map<String, Object> u) -> num(gifts.get(u).get(shown))).reversed());
        Map<String, Object> result = StubServer.page(ranked, request);
        List<Object> list = new ArrayList<>();
        for (Object o : (List<?>) result.get("list")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> user = (Map<String, Object>) o;
            Map<String, Object> row = listRow(user);
            row.putAll(gifts.get(user));
            list.add(row);
        }
        result.put("list", list);
        return StubServer.ok(result);
    }

    private Map<String, Object> giftInfo(Map<String, Object> user) {
        String uid = str(user, "yh_id", "");
        long bought = 0;
        long received = 0;
        for (Map<String, Object> row : store.roseLog) {
            if (uid.equals(str(row, "to_id", ""))) {
                if ("0".equals(str(row, "from_id", ""))) {
                    bought += num(row.get("mg_count"));
                } else {
                    received += num(row.get("mg_count"));
                }
            }
        }
        String held = String.valueOf(num(user.get("mg_count")));
        Map<String, Object> gift = new LinkedHashMap<>();
        gift.put("boy_buy_mg_count", String.valueOf(bought));
        gift.put("boy_mg_count", held);
        gift.put("girl_get_mg_count", String.valueOf(received));
        gift.put("girl_mg_count", held);
        return gift;
    }

    private static Map<String, Object> vipInfo(Map<String, Object> user) {
        Map<String, Object> vip = new LinkedHashMap<>();
        vip.put("user_type", String.valueOf(num(user.getOrDefault("user_type", 1))));
        vip.put("vip_end_time", str(user, "vip_end_time", "0"));
        vip.put("girl_vip_points", str(user, "girl_vip_points", "0"));
        vip.put("girl_vip_disc", "资料完整、照片真实的女士可获得积分, 积分够了即成为VIP");
        vip.put("girl_vip_remark", "VIP女士优先展示在异性列表中");
        vip.put("girl_mg_disc", "收到的玫瑰可以兑换话费");
        vip.put("girl_mg_remark", "每收到一朵玫瑰, 魅力排行随之上升");
        vip.put("boy_vip_disc", "VIP男士可以给任何女士发消息");
        vip.put("boy_novip_disc", "开通VIP后可以给任何女士发消息");
        vip.put("boy_mg_disc", "玫瑰可以送给喜欢的女士");
        return vip;
    }

    /** The fields every user list row carries. */
    private static Map<String, Object> listRow(Map<String, Object> user) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[] {"yh_id", "niki_name", "avatar_small", "login_province", "login_city",
                "signature"}) {
            row.put(key, str(user, key, ""));
        }
        row.put("age", age(user));
        row.put("user_type", (int) num(user.getOrDefault("user_type", 1)));
        return row;
    }

    /** Short rows {niki_name, yh_id, avatar_small, add_time} for the first TOP_COUNT known users. */
    private List<Object> people(List<String> ids, List<String> times) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < ids.size() && rows.size() < TOP_COUNT; i++) {
            Map<String, Object> other = store.user(ids.get(i));
            if (other != null) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("niki_name", str(other, "niki_name", ""));
                row.put("yh_id", ids.get(i));
                row.put("avatar_small", str(other, "avatar_small", ""));
                row.put("add_time", times.get(i));
                rows.add(row);
            }
        }
        return rows;
    }

    private boolean follows(String fanId, String idolId) {
        for (Map<String, Object> fan : store.fans) {
            if (fanId.equals(str(fan, "from_id", "")) && idolId.equals(str(fan, "to_id", ""))) {
                return true;
            }
        }
        return false;
    }

    /** The key for a pair in store.openChats: "a|b" with a < b. */
    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** Whole years since the birthday ("Y-M-D"), 0 when it cannot be read. */
    private static int age(Map<String, Object> user) {
        String[] parts = str(user, "birthday", "1990-1-1").split("-");
        try {
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - Integer.parseInt(parts[0].trim());
            int month = Integer.parseInt(parts[1].trim());
            int day = Integer.parseInt(parts[2].trim());
            if (now.get(Calendar.MONTH) + 1 < month || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
                years--;
            }
            return Math.max(0, years);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Kilometres between two users' stored coordinates, one decimal; "" when either lacks them. */
    private static String distance(Map<String, Object> a, Map<String, Object> b) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(str(a, "latitude", "")));
            double lng1 = Math.toRadians(Double.parseDouble(str(a, "longitude", "")));
            double lat2 = Math.toRadians(Double.parseDouble(str(b, "latitude", "")));
            double lng2 = Math.toRadians(Double.parseDouble(str(b, "longitude", "")));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
            return String.format(Locale.ROOT, "%.1f", 2 * 6371 * Math.asin(Math.sqrt(h)));
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String str(Map<String, Object> map, String key, String fallback) {
        Object value = map == null ? null : map.get(key);
        return value == null ? fallback : String.valueOf(value);
    }

    private static long num(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
