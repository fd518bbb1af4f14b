// Stand-in for the kd.bos platform: writes records, or typed entities onto the stored records they map to.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.MemoryStore;
import kd.bos.host.TypedEntityType;

public class BusinessDataWriter {

    public static Object[] save(IDataEntityType type, Object[] objs) {
        for (Object o : objs) {
            if (o instanceof DynamicObject) {
                MemoryStore.save((DynamicObject) o);
            } else {
                ((TypedEntityType) type).write(o);
            }
        }
        return objs;
    }

    public static void update(IDataEntityType type, Object[] objs) {
        save(type, objs);
    }
}
