// Stand-in for the kd.bos platform's ORM: a typed entity class (declared with @OrmMapping) read from and written onto stored records.
// A header maps its properties onto the record's fields; an entry row class onto the rows of the record's entry collection
// (row id = the property mapped to "id", parent record = the parent property). A write sets the mapped fields only (only the
// dirty ones when the object has dirty flags) and keeps the rest of the record.
package kd.bos.host;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.OrmMapping;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class TypedEntityType implements IDataEntityType {

    private final Class<?> cls;
    private final OrmMapping mapping;
    private final Map<String, String> fields = new LinkedHashMap<>();

    public TypedEntityType(Class<?> cls) {
        this.cls = cls;
        this.mapping = cls.getAnnotation(OrmMapping.class);
        for (String pair : mapping.fields()) {
            String[] kv = pair.split("=");
            fields.put(kv[0], kv[1]);
        }
    }

    @Override
    public String getName() {
        return mapping.entity() + (mapping.entry().isEmpty() ? "" : "." + mapping.entry());
    }

    public void write(Object obj) {
        Collection<String> dirty = dirtyFlags(obj);
        boolean entry = !mapping.entry().isEmpty();
        Object id = property(obj, entry ? mapping.parent() : idProperty());
        DynamicObject record = MemoryStore.load(mapping.entity(), id);
        if (record == null) {
            record = new DynamicObject(new DynamicObjectType(mapping.entity()));
            record.set("id", id);
        }
        DynamicObject target = record;
        if (entry) {
            Object rowId = property(obj, idProperty());
            target = record.getDynamicObjectCollection(mapping.entry()).stream()
                    .filter(r -> Conv.compare(r.getPkValue(), rowId) == 0).findFirst().orElse(null);
            if (target == null) {
                target = record.getDynamicObjectCollection(mapping.entry()).addNew();
            }
        }
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (dirty.isEmpty() || "id".equals(f.getValue()) || dirty.stream().anyMatch(f.getKey()::equalsIgnoreCase)) {
                target.set(f.getValue(), property(obj, f.getKey()));
            }
        }
        dirty.clear();
        MemoryStore.save(record);
    }

    /** Headers by their ids. */
    public Object[] readByIds(Object[] ids) {
        List<Object> list = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject record = MemoryStore.load(mapping.entity(), id);
            if (record != null) {
                list.add(read(record, null));
            }
        }
        return list.toArray();
    }

    /** Entry rows of the parent record. */
    public Object[] readByParent(Object parentId) {
        List<Object> list = new ArrayList<>();
        DynamicObject record = MemoryStore.load(mapping.entity(), parentId);
        if (record != null) {
            for (DynamicObject row : record.getDynamicObjectCollection(mapping.entry())) {
                list.add(read(row, parentId));
            }
        }
        return list.toArray();
    }

    private Object read(DynamicObject source, Object parentId) {
        try {
            Object obj = cls.newInstance();
            for (Map.Entry<String, String> f : fields.entrySet()) {
                Method setter = method("set", f.getKey(), 1);
                setter.invoke(obj, Conv.to(source.getValues().get(f.getValue()), setter.getParameterTypes()[0]));
            }
            if (parentId != null) {
                Method setter = method("set", mapping.parent(), 1);
                setter.invoke(obj, Conv.to(parentId, setter.getParameterTypes()[0]));
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private String idProperty() {
        return fields.entrySet().stream().filter(f -> "id".equals(f.getValue())).findFirst().get().getKey();
    }

    @SuppressWarnings("unchecked")
    private Collection<String> dirtyFlags(Object obj) {
        try {
            return (Collection<String>) cls.getMethod("getDirtyFlags").invoke(obj);
        } catch (ReflectiveOperationException e) {
            return new ArrayList<>();
        }
    }

    private Object property(Object obj, String name) {
        try {
            Method getter = method("get", name, 0);
            return getter.invoke(obj);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The accessor of a property, its name matched ignoring case. */
    private Method method(String prefix, String property, int params) {
        for (Method m : cls.getMethods()) {
            if (m.getParameterCount() == params && (m.getName().equalsIgnoreCase(prefix + property)
                    || params == 0 && m.getName().equalsIgnoreCase("is" + property))) {
                return m;
            }
        }
        throw new IllegalStateException("no " + prefix + " for " + property + " on " + cls.getName());
    }
}
