// Stand-in for the kd.scm.common module: API connector accessor (ISC service flow runs journalled as `$serviceflow` {number, state}).
package kd.scm.common.helper.apiconnector.api;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ApiAccessor {

    /** AppCache region / key of the cache number -> id of the enabled isc_service_flow found (ApiMetaManager.clearAllCache empties it). */
    static final String CACHE_REGION = "scm-apiconnector";
    static final String CACHE_KEY = "serviceflows";

    /** Starts a run of the service flow; returns the run (instance) id. */
    public static Long invokeServiceFlow(String number) {
        DynamicObject run = BusinessDataServiceHelper.newDynamicObject("$serviceflow");
        run.set("id", DBServiceHelper.genGlobalLongId());
        run.set("number", number);
        run.set("state", runState(number));
        SaveServiceHelper.save(new DynamicObject[]{run});
        return (Long) run.getPkValue();
    }

    public static Map<String, Object> getServiceFlowState(Long instanceId) {
        DynamicObject run = BusinessDataServiceHelper.loadSingle(instanceId, "$serviceflow");
        Map<String, Object> state = new HashMap<>(4);
        state.put("number", run.getString("number"));
        state.put("state", run.getString("state"));
        return state;
    }

    /** Runs the flow of that instance again. */
    public static void retryServiceFlow(Long instanceId) {
        DynamicObject run = BusinessDataServiceHelper.loadSingle(instanceId, "$serviceflow");
        run.set("state", runState(run.getString("number")));
        SaveServiceHelper.save(new DynamicObject[]{run});
    }

    /** Enables (enable "1") the API group member records `isc_apic_group_member` of that platform. */
    public static void enableEcApiGroupMember(String platform) {
        DynamicObject[] members = BusinessDataServiceHelper.load("isc_apic_group_member", "id,enable",
                new QFilter[]{new QFilter("platform", "=", platform)});
        for (DynamicObject member : members) {
            member.set("enable", "1");
        }
        SaveServiceHelper.save(members);
    }

    @SuppressWarnings("unchecked")
    private static String runState(String number) {
        IAppCache cache = AppCache.get(CACHE_REGION);
        Map<String, Long> flows = cache.get(CACHE_KEY, Map.class);
        if (flows == null) {
            flows = new ConcurrentHashMap<>();
            cache.put(CACHE_KEY, flows);
        }
        if (!flows.containsKey(number)) {
            DynamicObject flow = QueryServiceHelper.queryOne("isc_service_flow", "id",
                    new QFilter("number", "=", number).and("enable", "=", "1").toArray());
            if (flow != null) {
                flows.put(number, flow.getLong("id"));
            }
        }
        return flows.containsKey(number) ? "Complete" : "Failed";
    }
}
