// Part of the backend stand-in: the data it keeps in memory. Each user is a map of the fields the
// app reads (strings for the fields the app reads with getString, numbers for getInt); the lists
// hold the records the actions create. Actions add the fields and records their screens need.
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    public static final String SERVICE_UID = "100000";

    public final String webRootUrl;
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final List<Map<String, String>> installLogs = new ArrayList<>();
    /** Messages: msg_id, from_id, to_id, msg_type, msg_content, add_time, received ("0"/"1")... */
    public final List<Map<String, Object>> messages = new ArrayList<>();
    /** Follows: {from_id, to_id, add_time}; from_id is the fan, to_id the idol. */
    public final List<Map<String, Object>> fans = new ArrayList<>();
    /** Visits: {visitor_id, yh_id, add_time}. */
    public final List<Map<String, Object>> visitors = new ArrayList<>();
    /** Album photos: {yhm_id, yh_id, img_src, small_img_src, add_time}. */
    public final List<Map<String, Object>> photos = new ArrayList<>();
    /** Every rose movement: {from_id, to_id, mg_count, add_time, ...}. */
    public final List<Map<String, Object>> roseLog = new ArrayList<>();
    /** Pairs "a|b" (a < b) whose chat is open for good. */
    public final Set<String> openChats = new HashSet<>();
    /** Roses that open a chat for good, handed to every user at login and registration: the Java
     *  system property "stub.chatRoses", 5 without it. */
    public int chatRoses = Integer.getInteger("stub.chatRoses", 5);
    /** SMS codes sent, by phone number. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    private int nextUid = 100001;
    private long nextId = 1;

    Store(String webRootUrl) {
        this.webRootUrl = webRootUrl;
        Map<String, Object> service = newUser(SERVICE_UID);
        service.put("niki_name", "客服");
        service.put("sex", 2);
    }

    /** Adds a user with the next free id, or the given one. */
    public Map<String, Object> newUser(String uid) {
        if (uid == null) {
            uid = String.valueOf(nextUid++);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("yh_id", uid);
        user.put("niki_name", "");
        user.put("user_phone", "");
        user.put("password", "");
        user.put("avatar", "");
        user.put("avatar_small", "");
        user.put("avatar_middle", "");
        user.put("sex", 1);
        user.put("user_type", 1);
        user.put("birthday", "1990-1-1");
        user.put("signature", "");
        user.put("login_province", "");
        user.put("login_city", "");
        user.put("reg_time", now());
        user.put("login_time", now());
        users.put(uid, user);
        return user;
    }

    public Map<String, Object> user(String uid) {
        return users.get(uid);
    }

    /** A new id for any record. */
    public synchronized long nextId() {
        return nextId++;
    }

    /** PHP-style time: epoch seconds as text. */
    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
