// Stand-in for the kd.bos platform: deletes the records matching the filters.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.host.Query;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int n = 0;
        for (DynamicObject o : Query.records(entity, filters, null, -1)) {
            n += MemoryStore.delete(entity, o.getPkValue()) ? 1 : 0;
        }
        return n;
    }
}
