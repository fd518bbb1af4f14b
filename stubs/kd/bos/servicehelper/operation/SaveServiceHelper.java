// Stand-in for the kd.bos platform: saves records (and typed entities) into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.MemoryStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            MemoryStore.save(o);
        }
        return objs;
    }

    public static Object[] save(IDataEntityType type, Object[] objs) {
        return BusinessDataWriter.save(type, objs);
    }
}
