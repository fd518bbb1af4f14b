// Stand-in for the kd.bos platform: the data manager of a typed entity type; its where clause names the parent ("fid = ?").
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.TypedEntityType;

public class DataManagerUtils {

    public static IDataManager getDataManager(IDataEntityType type) {
        TypedEntityType typed = (TypedEntityType) type;
        return new IDataManager() {
            @Override
            public void setSelectHeadOnly(boolean selectHeadOnly) {
                // rows are read without their parent header either way
            }

            @Override
            public Object[] read(ReadWhere where) {
                Object key = where.getParams().get(0).getValue();
                return typed.getName().contains(".") ? typed.readByParent(key) : typed.readByIds(new Object[] {key});
            }
        };
    }
}
