// Stand-in for the kd.bos platform: the entity type of a typed entity class (declared with @OrmMapping).
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.TypedEntityType;

public class OrmUtils {

    public static IDataEntityType getDataEntityType(Class<?> cls) {
        return new TypedEntityType(cls);
    }
}
