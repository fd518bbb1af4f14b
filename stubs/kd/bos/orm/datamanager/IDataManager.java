// Stand-in for the kd.bos platform: reads typed entities by a where clause.
package kd.bos.orm.datamanager;

public interface IDataManager {

    void setSelectHeadOnly(boolean selectHeadOnly);

    Object[] read(ReadWhere where);
}
