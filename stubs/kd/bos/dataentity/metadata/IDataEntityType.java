// Stand-in for the kd.bos platform: the type of a stored entity (dynamic or typed).
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    default String getDisplayName() {
        return getName();
    }
}
