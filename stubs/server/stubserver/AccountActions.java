// Part of the backend stand-in: the "reg" module. Log in, register with or without a phone, SMS
// codes for registration and for a forgotten password, and the password reset. Passwords arrive
// already md5'd by the app and are kept as sent.
package stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

final class AccountActions {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountActions() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // 001 name or password missing, 002 no such name/phone with that password.
        server.on("reg", "login_by_phone_or_niki", request -> {
            String name = request.get("login_name").trim();
            String pwd = request.get("login_pwd");
            if (name.isEmpty() || pwd.isEmpty()) {
                return StubServer.code("001");
            }
            for (Map<String, Object> user : store.users.values()) {
                boolean named = name.equals(user.get("user_phone")) || name.equals(user.get("niki_name"));
                if (named && pwd.equals(user.get("password"))) {
                    keepLocation(user, request);
                    user.put("login_time", Store.now());
                    return StubServer.ok(loginResult(store, user));
                }
            }
            return StubServer.code("002");
        });

        // 001 no phone, 002 not a mobile number, 003 phone already registered.
        server.on("reg", "check_phone_sendcode", request -> {
            String phone = request.get("user_phone").trim();
            String check = checkPhone(phone);
            if (check != null) {
                return StubServer.code(check);
            }
            if (byPhone(store, phone) != null) {
                return StubServer.code("003");
            }
            sendCode(store, phone);
            return StubServer.ok("");
        });

        // 001 no code, 002 not the code sent to that phone.
        server.on("reg", "check_phone_matchcode", request -> matchCode(store, request));

        // 001 nickname or password missing, 004 nickname taken.
        server.on("reg", "reg_user_without_phone", request -> {
            String nickname = request.get("niki_name").trim();
            if (nickname.isEmpty() || request.get("user_pwd").isEmpty()) {
                return StubServer.code("001");
            }
            if (byNickname(store, nickname) != null) {
                return StubServer.code("004");
            }
            Map<String, Object> user = newUser(store, request, nickname);
            return StubServer.ok(loginResult(store, user));
        });

        // Multipart POST with the "avatar" file part. 001 no phone, 003 phone taken, 004 nickname taken.
        server.on("reg", "reg_user_by_phone", request -> {
            String phone = request.get("user_phone").trim();
            String nickname = request.get("niki_name").trim();
            if (phone.isEmpty()) {
                return StubServer.code("001");
            }
            if (byPhone(store, phone) != null) {
                return StubServer.code("003");
            }
            if (nickname.isEmpty() || byNickname(store, nickname) != null) {
                return StubServer.code("004");
            }
            Map<String, Object> user = newUser(store, request, nickname);
            user.put("user_phone", phone);
            String avatar = request.files.get("avatar");
            if (avatar != null) {
                user.put("avatar", avatar);
                user.put("avatar_small", avatar);
                user.put("avatar_middle", avatar);
            }
            store.smsCodes.remove(phone);
            return StubServer.ok(loginResult(store, user));
        });

        // 001 no phone, 002 not a mobile number, 003 no user has that phone.
        server.on("reg", "forgetpwd_sendcode", request -> {
            String phone = request.get("user_phone").trim();
            String check = checkPhone(phone);
            if (check != null) {
                return StubServer.code(check);
            }
            if (byPhone(store, phone) == null) {
                return StubServer.code("003");
            }
            sendCode(store, phone);
            return StubServer.ok("");
        });

        // 001 no code, 002 not the code sent to that phone.
        server.on("reg", "forgetpwd_checkcode", request -> matchCode(store, request));

        // 001 no password, 002 no user has that phone.
        server.on("reg", "forgetpwd_resetpwd", request -> {
            String pwd = request.get("new_pwd");
            if (pwd.isEmpty()) {
                return StubServer.code("001");
            }
            Map<String, Object> user = byPhone(store, request.get("user_phone").trim());
            if (user == null) {
                return StubServer.code("002");
            }
            user.put("password", pwd);
            store.smsCodes.remove(user.get("user_phone"));
            return StubServer.ok("");
        });
    }

    /** The user fields the app stores after a login or registration, the payment keys (none are
     *  made here, so empty) and the root that avatar paths are relative to. */
    static Map<String, Object> loginResult(Store store, Map<String, Object> user) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : new String[] {"yh_id", "niki_name", "user_phone", "avatar_small", "avatar"}) {
            result.put(key, String.valueOf(user.get(key)));
        }
        for (String key : new String[] {"user_type", "sex", "set_price_when_sendvideo"}) {
            result.put(key, number(user.get(key)));
        }
        result.put("chat_rose_switch_count", store.chatRoses);
        result.put("boy_chart_condition", store.chatRoses);
        for (String key : new String[] {"IAPP_PAYMENT_KEY", "IAPP_PUBLIC_KEY", "IAPP_PAYMENT_APP_NAME",
                "IAPP_PAYMENT_APP_ID", "IAPP_PAYMENT_WARES_ID", "IAPP_PAYMENT_NOTIFYURL"}) {
            result.put(key, "");
        }
        result.put("WEB_ROOT_URL", store.webRootUrl);
        return result;
    }

    private static Map<String, Object> newUser(Store store, StubServer.Request request, String nickname) {
        Map<String, Object> user = store.newUser(null);
        user.put("niki_name", nickname);
        user.put("password", request.get("user_pwd"));
        user.put("sex", request.getInt("sex", 1));
        user.put("birthday", request.get("birthday"));
        user.put("c_code", request.get("c_code"));
        user.put("equipment", request.get("equipment"));
        keepLocation(user, request);
        return user;
    }

    private static void keepLocation(Map<String, Object> user, StubServer.Request request) {
        for (String key : new String[] {"longitude", "latitude", "login_province", "login_city"}) {
            user.put(key, request.get(key));
        }
    }

    private static Object matchCode(Store store, StubServer.Request request) {
        String code = request.get("code").trim();
        if (code.isEmpty()) {
            return StubServer.code("001");
        }
        if (!code.equals(store.smsCodes.get(request.get("user_phone").trim()))) {
            return StubServer.code("002");
        }
        return StubServer.ok("");
    }

    /** A random six-digit code, kept for the phone and printed where an SMS would go. */
    private static void sendCode(Store store, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.smsCodes.put(phone, code);
        System.out.println("[stub-server] SMS to " + phone + ": " + code);
    }

    private static String checkPhone(String phone) {
        if (phone.isEmpty()) {
            return "001";
        }
        return phone.matches("1\\d{10}") ? null : "002";
    }

    private static Map<String, Object> byPhone(Store store, String phone) {
        for (Map<String, Object> user : store.users.values()) {
            if (!phone.isEmpty() && phone.equals(user.get("user_phone"))) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> byNickname(Store store, String nickname) {
        for (Map<String, Object> user : store.users.values()) {
            if (nickname.equals(user.get("niki_name"))) {
                return user;
            }
        }
        return null;
    }

    private static int number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
