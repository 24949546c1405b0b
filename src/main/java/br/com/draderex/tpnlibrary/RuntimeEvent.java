package br.com.draderex.tpnlibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * An event for the game's Lua side: its name and its fields, as one table.
 */
public class RuntimeEvent {
    final Map<String, Object> table = new HashMap<String, Object>();

    public RuntimeEvent(String name) {
        table.put("name", name);
    }

    public void put(String key, Object value) {
        table.put(key, value);
    }
}
