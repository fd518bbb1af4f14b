// Stand-in for the kd.isc integration cloud (iscb): resource import and connection test services, working on the store.
package kd.isc.iscb.service;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ServiceFactory {

    public static Object getService(String name) {
        switch (name) {
            case "IscResourceService":
                return new IscResourceService();
            case "ISCDataCopyService":
                return new ISCDataCopyService();
            default:
                return null;
        }
    }

    public static class IscResourceService {

        /**
         * Resource file: {"records": [{"entity": "isc_database_link", "number": "jd_link", field: value, ...}, ...]}.
         * Each record is upserted by (entity, number); with pattern false an existing record is kept as it is.
         * A given "id" is kept for a new record; whole numbers are stored as Long.
         */
        public void importResourceWithPattern(String json, boolean pattern) {
            for (Object o : JSON.parseObject(json).getJSONArray("records")) {
                JSONObject rec = (JSONObject) o;
                String entity = rec.getString("entity");
                DynamicObject[] old = BusinessDataServiceHelper.load(entity, "id",
                        new QFilter[]{new QFilter("number", "=", rec.getString("number"))});
                if (old.length > 0 && !pattern) {
                    continue;
                }
                DynamicObject obj = old.length > 0 ? old[0] : BusinessDataServiceHelper.newDynamicObject(entity);
                for (Map.Entry<String, Object> e : rec.entrySet()) {
                    if (!"entity".equals(e.getKey()) && !(old.length > 0 && "id".equals(e.getKey()))) {
                        Object v = e.getValue();
                        obj.set(e.getKey(), v instanceof Integer ? Long.valueOf((Integer) v) : v);
                    }
                }
                SaveServiceHelper.save(new DynamicObject[]{obj});
            }
        }
    }

    public static class ISCDataCopyService {

        /** {success, message}: success when the isc_database_link of that number has server_ip, appid and user. */
        public Map<String, Object> testConnection(String number) {
            DynamicObject link = QueryServiceHelper.queryOne("isc_database_link", "server_ip,appid,user",
                    new QFilter[]{new QFilter("number", "=", number)});
            boolean ok = link != null && StringUtils.isNotBlank(link.getString("server_ip"))
                    && StringUtils.isNotBlank(link.getString("appid")) && StringUtils.isNotBlank(link.getString("user"));
            Map<String, Object> result = new HashMap<>(4);
            result.put("success", ok);
            result.put("message", ok ? "connected: " + link.getString("server_ip")
                    : "connection " + number + " is missing or lacks server_ip, appid or user");
            return result;
        }
    }
}
