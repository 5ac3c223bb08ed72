package com.draralia.backend;

import java.util.List;
import java.util.Map;

/** For the app's tests: what the backend stand-in holds, and its settings to change. */
public final class BackendTables {

    private BackendTables() {
    }

    public static List<Map<String, Object>> table(Backend backend, String name) {
        return backend.table(name);
    }

    public static Map<String, Object> settings(Backend backend) {
        return backend.object("settings");
    }
}
