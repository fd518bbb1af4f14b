// Stand-in for the kd.bos platform (host): loads a script's data into the store and its SQL into the databases.
// Script values: whole numbers -> Long, decimals -> BigDecimal, "yyyy-MM-dd[ HH:mm:ss]" -> Date,
// {"$ref": entity, "id": n} -> reference, array of objects -> entry rows. Shared by the example host and the tests.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class DataLoader {

    private DataLoader() {
    }

    /** Loads {"data": {entity: [records]}, "sql": {route: [statements]}}; returns the parsed script. */
    public static JSONObject load(String script) {
        JSONObject json = JSON.parseObject(script, Feature.OrderedField);
        JSONObject data = json.getJSONObject("data");
        if (data != null) {
            for (String entity : data.keySet()) {
                for (Object rec : data.getJSONArray(entity)) {
                    DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
                    fill(obj, (JSONObject) rec);
                    MemoryStore.save(obj);
                }
            }
        }
        JSONObject sql = json.getJSONObject("sql");
        if (sql != null) {
            for (String route : sql.keySet()) {
                for (Object statement : sql.getJSONArray(route)) {
                    DB.execute(new DBRoute(route), (String) statement);
                }
            }
        }
        return json;
    }

    private static void fill(DynamicObject obj, JSONObject rec) {
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONArray && !((JSONArray) v).isEmpty() && ((JSONArray) v).get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                ((JSONArray) v).forEach(r -> fill(rows.addNew(), (JSONObject) r));
            } else {
                obj.set(e.getKey(), value(v));
            }
        }
    }

    private static Object value(Object v) {
        if (v instanceof JSONObject && ((JSONObject) v).containsKey("$ref")) {
            return DynamicObject.reference(((JSONObject) v).getString("$ref"), ((JSONObject) v).getLong("id"));
        }
        if (v instanceof String) {
            Date d = Conv.parseDate((String) v);
            return d == null ? v : d;
        }
        return untyped(v);
    }

    /** In untyped places: whole numbers are Long, an object whose keys are all whole numbers is a Long-keyed map. */
    public static Object untyped(Object v) {
        if (v instanceof Integer || v instanceof Short) {
            return ((Number) v).longValue();
        }
        if (v instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            boolean numericKeys = !((Map<?, ?>) v).isEmpty() && ((Map<?, ?>) v).keySet().stream().allMatch(k -> String.valueOf(k).matches("-?\\d+"));
            ((Map<?, ?>) v).forEach((k, x) -> map.put(numericKeys ? Long.valueOf(String.valueOf(k)) : k, untyped(x)));
            return map;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) v).forEach(x -> list.add(untyped(x)));
            return list;
        }
        return v;
    }
}
