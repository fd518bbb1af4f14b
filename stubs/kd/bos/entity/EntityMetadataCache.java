// Stand-in for the kd.bos platform: entity metadata; the type is named after the entity and so is its display name.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    /**
     * This stub builds a new type from the name alone for any entity, whereas the platform loads
     * the entity's designed metadata.
     */
    public static DynamicObjectType getDataEntityType(String entity) {
        return new DynamicObjectType(entity);
    }
}
