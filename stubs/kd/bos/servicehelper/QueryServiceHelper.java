// Stand-in for the kd.bos platform: queries over the in-memory store (flat rows, see kd.bos.host.Query).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Query;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectors, QFilter[] filters) {
        return query(entity, selectors, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectors, QFilter[] filters, String orderBy) {
        return Query.rows(entity, selectors, filters, orderBy);
    }

    public static DynamicObject queryOne(String entity, String selectors, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectors, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Query.records(entity, filters, null, 1).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectors, QFilter[] filters, String orderBy) {
        List<Row> rows = new ArrayList<>();
        query(entity, selectors, filters, orderBy).forEach(o -> rows.add(new Row(o.getValues())));
        return new DataSet(rows);
    }
}
