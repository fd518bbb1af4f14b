// Stand-in for the kd.scm.common module: API connector metadata cache.
package kd.scm.common.helper.apiconnector.api;

import kd.bos.entity.cache.AppCache;

public class ApiMetaManager {

    public static void clearAllCache() {
        AppCache.get(ApiAccessor.CACHE_REGION).remove(ApiAccessor.CACHE_KEY);
    }
}
