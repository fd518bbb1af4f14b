// Stand-in for the kd.bos platform: an application cache region.
package kd.bos.entity.cache;

public interface IAppCache {

    <T> T get(String key, Class<T> cls);

    void put(String key, Object value);

    void remove(String key);
}
