// Part of the backend stand-in: the "common" module.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class CommonActions {

    private CommonActions() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // An install from a device that has no user yet: kept as a log row.
        server.on("common", "add_app_install_log", request -> {
            Map<String, String> log = new LinkedHashMap<>();
            for (String key : new String[] {"app_code", "c_code", "app_version", "equipment", "province", "city"}) {
                log.put(key, request.get(key));
            }
            store.installLogs.add(log);
            return StubServer.ok("");
        });
    }
}
