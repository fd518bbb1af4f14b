// Stand-in for the kd.bos platform's data store: entity name -> records by primary key "id", in memory.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.operate.MutexHelper;
import kd.bos.servicehelper.DBServiceHelper;

public final class MemoryStore {

    private static final Map<String, LinkedHashMap<Long, DynamicObject>> TABLES = new HashMap<>();

    private MemoryStore() {
    }

    /** Empties the store, the databases, the caches and the locks. */
    public static synchronized void reset() {
        TABLES.clear();
        DB.reset();
        AppCache.reset();
        MutexHelper.reset();
    }

    private static LinkedHashMap<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** A copy of the stored record, or null. */
    public static synchronized DynamicObject load(String entity, Object id) {
        if (id == null || Conv.plain(id) == null || "".equals(id)) {
            return null;
        }
        DynamicObject stored = table(entity).get(Conv.toLong(id));
        return stored == null ? null : copy(stored);
    }

    /** Copies of all records of the entity, in the order saved. */
    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject o : table(entity).values()) {
            list.add(copy(o));
        }
        return list;
    }

    /** A reference reads back as the current stored record where one exists. */
    public static Object resolve(Object v) {
        if (v instanceof DynamicObject && ((DynamicObject) v).isReference()) {
            DynamicObject stored = load(((DynamicObject) v).getDynamicObjectType().getName(), ((DynamicObject) v).getPkValue());
            return stored == null ? v : stored;
        }
        return v;
    }

    /** Stores a copy of the record; a record or entry row without id gets a new id. */
    public static synchronized DynamicObject save(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDynamicObjectType().getName()).put(Conv.toLong(obj.getPkValue()), copy(obj, true));
        return obj;
    }

    public static synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(Conv.toLong(id)) != null;
    }

    private static void assignIds(DynamicObject obj) {
        if (Conv.toLong(obj.getPkValue()) == 0L) {
            obj.set("id", DBServiceHelper.genGlobalLongId());
        }
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                }
            }
        }
    }

    public static DynamicObject copy(DynamicObject obj) {
        return copy(obj, false);
    }

    /** A deep copy; the stored form keeps references as (entity, id). */
    private static DynamicObject copy(DynamicObject obj, boolean stored) {
        DynamicObject c = new DynamicObject(obj.getDynamicObjectType());
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = c.getDynamicObjectCollection(e.getKey());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row, stored));
                }
                v = rows;
            } else if (stored && v instanceof DynamicObject && !((DynamicObject) v).isReference()) {
                v = DynamicObject.reference(((DynamicObject) v).getDynamicObjectType().getName(), ((DynamicObject) v).getPkValue());
            }
            c.set(e.getKey(), v);
        }
        return c;
    }

    /** JSON of a record: references as {"$ref": entity, "id": n}, entry rows as arrays. */
    public static String toJson(DynamicObject obj) {
        return JSON.toJSONStringWithDateFormat(toMap(obj), "yyyy-MM-dd HH:mm:ss", SerializerFeature.WriteMapNullValue);
    }

    private static Map<String, Object> toMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (obj.isReference()) {
            map.put("$ref", obj.getDynamicObjectType().getName());
        }
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((DynamicObjectCollection) v).forEach(r -> rows.add(toMap(r)));
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = toMap((DynamicObject) v);
            }
            map.put(e.getKey(), v);
        }
        return map;
    }
}
