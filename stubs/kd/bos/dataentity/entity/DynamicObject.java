// Stand-in for the kd.bos platform: a record (or entry row, or query row) as an entity name and a map field -> value, no schema.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONAware;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Conv;
import kd.bos.host.MemoryStore;

public class DynamicObject implements JSONAware {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** A reference kept as (entity, id): read back as the stored record. */
    boolean reference;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public static DynamicObject reference(String entity, Object id) {
        DynamicObject ref = new DynamicObject(new DynamicObjectType(entity));
        ref.values.put("id", id);
        ref.reference = true;
        return ref;
    }

    public boolean isReference() {
        return reference;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /** The field; a dotted name that is not itself a key walks references and the first entry row. */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return MemoryStore.resolve(values.get(name));
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObjectCollection) {
            head = ((DynamicObjectCollection) head).isEmpty() ? null : ((DynamicObjectCollection) head).get(0);
        }
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        return head != null && "id".equals(rest) ? head : null;
    }

    public String getString(String name) {
        return Conv.toStr(get(name));
    }

    public long getLong(String name) {
        return Conv.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Conv.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Conv.toBool(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Conv.toDecimal(get(name));
    }

    public Date getDate(String name) {
        return Conv.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (!(v instanceof DynamicObjectCollection)) {
            v = new DynamicObjectCollection(new DynamicObjectType(name));
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    @Override
    public String toJSONString() {
        return MemoryStore.toJson(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
