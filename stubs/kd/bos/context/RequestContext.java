// Stand-in for the kd.bos platform: the request context (tenant, current user, trace id) of this host.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public String getTenantId() {
        return System.getProperty("kd.tenant", "tenant");
    }

    public long getCurrUserId() {
        return Long.getLong("kd.user", 1L);
    }

    public String getTraceId() {
        return UUID.randomUUID().toString();
    }
}
