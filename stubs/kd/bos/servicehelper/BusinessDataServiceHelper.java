// Stand-in for the kd.bos platform: loads whole records (copies) from the in-memory store; selectors are not applied.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.MemoryStore;
import kd.bos.host.Query;
import kd.bos.host.TypedEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    public static DynamicObject[] load(String entity, String selectors, QFilter[] filters) {
        return load(entity, selectors, filters, null, -1);
    }

    public static DynamicObject[] load(String entity, String selectors, QFilter[] filters, String orderBy) {
        return load(entity, selectors, filters, orderBy, -1);
    }

    /**
     * The selectors argument is ignored, so whole stored records come back, while the platform's
     * load fills only the properties that the selectors name.
     */
    public static DynamicObject[] load(String entity, String selectors, QFilter[] filters, String orderBy, int top) {
        return Query.records(entity, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        List<DynamicObject> list = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject o = MemoryStore.load(type.getName(), id);
            if (o != null) {
                list.add(o);
            }
        }
        return list.toArray(new DynamicObject[0]);
    }

    /** Typed entities (see kd.bos.host.TypedEntityType) by primary key. */
    public static Object[] load(Object[] ids, IDataEntityType type) {
        if (type instanceof DynamicObjectType) {
            return load(ids, (DynamicObjectType) type);
        }
        return ((TypedEntityType) type).readByIds(ids);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return MemoryStore.load(entity, pk);
    }

    /**
     * The selectors are ignored here too, so the whole stored record is returned.
     */
    public static DynamicObject loadSingle(Object pk, String entity, String selectors) {
        return MemoryStore.load(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return MemoryStore.load(type.getName(), pk);
    }
}
