/*
 * Immutable result event. type is one of the three constants; AutoLoginHelper passes a map only
 * with TYPE_OK and null with the other two.
 */
package com.solvomex.position.bean.eventbus;

import java.util.Map;

/**
 * Result of loading the app config: type 0 = no network, 1 = request failed, 2 = loaded (map holds
 * the config, may be null).
 */
public class ConfigEvent {

    public static final int TYPE_NO_NETWORK = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_OK = 2;

    private final int type;
    private final Map<String, String> map;

    public ConfigEvent(int type, Map<String, String> map) {
        this.type = type;
        this.map = map;
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
