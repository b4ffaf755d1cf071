/*
 * Holds arbitrary key-value pairs in a HashMap on one lazily created shared instance. Entries last
 * only as long as the process, and get returns null for a missing key.
 */
package app.user;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private static MemoryCache instance;
    private Map<Object, Object> entries = new HashMap<>();

    private MemoryCache() {
    }

    public static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
            return instance;
        }
        return instance;
    }

    public void put(Object key, Object value) {
        entries.put(key, value);
    }

    public Object get(Object key) {
        return entries.get(key);
    }

    public void clear() {
        entries.clear();
    }

    public void remove(Object key) {
        entries.remove(key);
    }
}
