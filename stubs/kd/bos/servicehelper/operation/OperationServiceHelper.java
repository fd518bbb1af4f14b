// Stand-in for the kd.bos platform's operations: "save" saves, "delete" deletes, any other key changes nothing.
// Every pk is journalled in "$operation" {opkey, entity, pk, success}; a pk that is not stored fails with "data not found";
// a "$opfail" record {entity, opkey, pk, message} makes that operation fail for that pk.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Conv;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class OperationServiceHelper {

    /**
     * The option argument is ignored and no validators or operation plugins run here, unlike the
     * platform, which executes the operation configured on the entity.
     */
    public static OperationResult executeOperate(String opKey, String entity, Object[] ids, OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object id : ids) {
            DynamicObject stored = MemoryStore.load(entity, id);
            run(opKey, entity, id, stored, stored == null ? "data not found" : null, result);
        }
        return result;
    }

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject o : objs) {
            boolean found = "save".equals(opKey) || MemoryStore.load(entity, o.getPkValue()) != null;
            run(opKey, entity, o.getPkValue(), o, found ? null : "data not found", result);
        }
        return result;
    }

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] objs) {
        return executeOperate(opKey, entity, objs, OperateOption.create());
    }

    private static void run(String opKey, String entity, Object pk, DynamicObject obj, String error, OperationResult result) {
        if (error == null && pk != null) {
            DynamicObject fail = QueryServiceHelper.queryOne("$opfail", "message",
                    new QFilter("entity", "=", entity).and("opkey", "=", opKey).and("pk", "=", pk).toArray());
            error = fail == null ? null : fail.getString("message");
        }
        if (error == null && "save".equals(opKey)) {
            pk = MemoryStore.save(obj).getPkValue();
        } else if (error == null && "delete".equals(opKey)) {
            MemoryStore.delete(entity, pk);
        }
        if (error == null) {
            result.getSuccessPkIds().add(pk);
        } else {
            result.addError(Conv.toStr(pk) + ": " + error);
        }
        DynamicObject journal = BusinessDataServiceHelper.newDynamicObject("$operation");
        journal.set("opkey", opKey);
        journal.set("entity", entity);
        journal.set("pk", pk);
        journal.set("success", error == null);
        MemoryStore.save(journal);
    }
}
