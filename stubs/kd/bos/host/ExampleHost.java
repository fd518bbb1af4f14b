// Stand-in for the kd.bos platform (host): the example host. Reads a script file, loads its data, makes its calls as the
// platform does and prints each result, then the records of the entities to show.
// {"data": {entity: [records]}, "sql": {route: [statements]}, "calls": [...], "show": [entities]}; calls:
// {"service": NAME, "method": M, "args": [...]}, {"event": CLASS, "number": N, "keys": [...]}, {"ecservice": CLASS, "param": {...}}.
package kd.bos.host;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

public final class ExampleHost {

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        MemoryStore.reset();
        JSONObject script = DataLoader.load(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        JSONArray calls = script.getJSONArray("calls");
        for (int i = 0; calls != null && i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            System.out.println("> " + call.toJSONString());
            try {
                System.out.println(JSON.toJSONStringWithDateFormat(call(call), "yyyy-MM-dd HH:mm:ss", SerializerFeature.WriteMapNullValue));
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
        }
        JSONArray show = script.getJSONArray("show");
        for (int i = 0; show != null && i < show.size(); i++) {
            System.out.println("== " + show.getString(i));
            MemoryStore.all(show.getString(i)).forEach(System.out::println);
        }
    }

    /** Makes one call as the platform does. */
    public static Object call(JSONObject call) throws Exception {
        if (call.containsKey("service")) {
            String service = call.getString("service");
            String name = call.getString("method");
            JSONArray args = call.getJSONArray("args") == null ? new JSONArray() : call.getJSONArray("args");
            Method m = DispatchServiceHelper.method(DispatchServiceHelper.getService("scm", "pmm", service), name, args.size());
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = convert(args.get(i), m.getGenericParameterTypes()[i]);
            }
            return DispatchServiceHelper.invokeBizService("scm", "pmm", service, name, values);
        }
        if (call.containsKey("event")) {
            List<String> keys = new ArrayList<>();
            call.getJSONArray("keys").forEach(k -> keys.add(String.valueOf(k)));
            IEventServicePlugin plugin = (IEventServicePlugin) Class.forName(call.getString("event")).newInstance();
            return plugin.handleEvent(new EntityEvent(call.getString("number"), DBServiceHelper.genGlobalLongId(), keys));
        }
        CommonParam param = new CommonParam();
        ((Map<?, ?>) DataLoader.untyped(call.getJSONObject("param"))).forEach((k, v) -> param.put(String.valueOf(k), v));
        return ((BaseECService) Class.forName(call.getString("ecservice")).newInstance()).doExecute(param, null);
    }

    /** An argument as the parameter's type (fastjson); untyped containers as Long numbers; a String given an object gets its JSON. */
    private static Object convert(Object arg, Type type) {
        if (arg == null || arg instanceof String && type == String.class) {
            return arg;
        }
        if (type == String.class) {
            return JSON.toJSONString(arg);
        }
        Object v = JSON.parseObject(JSON.toJSONString(arg), type);
        return v instanceof Map || v instanceof List ? DataLoader.untyped(v) : v;
    }
}
