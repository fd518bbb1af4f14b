// Stand-in for the kd.scm.common module: kd.scm.common.util.BizPartnerUtil (supplier -> business partner).
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizPartnerUtil {

    /** The bd_supplier's bizpartner id; null when the supplier is unknown or has none. */
    public static Long getBizPartnerBySupplier(Long supplierId) {
        DynamicObject row = QueryServiceHelper.queryOne("bd_supplier", "bizpartner",
                new QFilter[]{new QFilter("id", "=", supplierId)});
        long partner = row == null ? 0L : row.getLong("bizpartner");
        return partner == 0L ? null : partner;
    }
}
