// Stand-in for the kd.scm.common module: kd.scm.common.util.MalOrderUtil (mall version parameter).
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MalOrderUtil {

    /** New mall version (true) unless the host setting `$param` {number "malversion", value "old"} says the old one. */
    public static boolean getDefaultMalVersion() {
        DynamicObject param = QueryServiceHelper.queryOne("$param", "value",
                new QFilter[]{new QFilter("number", "=", "malversion")});
        return param == null || !"old".equals(param.getString("value"));
    }
}
