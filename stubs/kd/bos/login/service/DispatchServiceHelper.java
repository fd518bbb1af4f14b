// Stand-in for the kd.bos platform's BOS service dispatch: the import engine ("importService", "startImport", [pageId, logId])
// is a stand-in that marks the bos_importlog of logId imported (importstatus "1") when a pageId is given.
package kd.bos.login.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.MemoryStore;

public class DispatchServiceHelper {

    public static Object invokeBOSServiceByAppId(String appId, String service, String method, Object... args) {
        if (!"importService".equals(service) || !"startImport".equals(method)) {
            throw new KDBizException("no BOS service " + service + "." + method);
        }
        DynamicObject log = MemoryStore.load("bos_importlog", args[1]);
        if (log != null && args[0] != null && !"".equals(args[0])) {
            log.set("importstatus", "1");
            MemoryStore.save(log);
        }
        return log != null;
    }
}
