// Stand-in for the kd.bos platform: application cache regions, in memory.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {

    private static final Map<String, Map<String, Object>> REGIONS = new ConcurrentHashMap<>();

    /**
     * Regions are plain in-memory maps in this JVM, not the platform's shared distributed cache.
     */
    public static IAppCache get(String region) {
        return new IAppCache() {
            private Map<String, Object> map() {
                return REGIONS.computeIfAbsent(region, r -> new ConcurrentHashMap<>());
            }

            @Override
            public <T> T get(String key, Class<T> cls) {
                return cls.cast(map().get(key));
            }

            @Override
            public void put(String key, Object value) {
                map().put(key, value);
            }

            @Override
            public void remove(String key) {
                map().remove(key);
            }
        };
    }

    public static void reset() {
        REGIONS.clear();
    }
}
