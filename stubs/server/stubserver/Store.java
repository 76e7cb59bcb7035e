// Part of the backend stand-in: the data it keeps in memory. Each user is a map of the fields the
// app reads; the lists hold the records the actions create.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static final String SERVICE_UID = "100000";

    public final String webRootUrl;
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final List<Map<String, String>> installLogs = new ArrayList<>();
    private int nextUid = 100001;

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
        user.put("sex", 1);
        user.put("user_type", 1);
        users.put(uid, user);
        return user;
    }
}
