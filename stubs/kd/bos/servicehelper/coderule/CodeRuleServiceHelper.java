// Stand-in for the kd.bos platform: kd.bos.servicehelper.coderule.CodeRuleServiceHelper over the basedata tables t_cr_coderule / t_cr_maxserial.
package kd.bos.servicehelper.coderule;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class CodeRuleServiceHelper {

    /** The enabled rule of the entity (t_cr_coderule.fbizobjectid); null when none. */
    public static CodeRuleInfo getCodeRule(String entity, DynamicObject obj, String orgId) {
        try (DataSet ds = DB.queryDataSet("CodeRuleServiceHelper", DBRoute.basedata,
                "select fprefix from t_cr_coderule where fbizobjectid = ? and fenable = '1'", new Object[]{entity})) {
            if (!ds.hasNext()) {
                return null;
            }
            Row row = ds.next();
            CodeRuleInfo rule = new CodeRuleInfo();
            rule.setPrefix(row.getString("fprefix"));
            return rule;
        }
    }

    /** Rule prefix (else the entity name) plus the entity's next sequence number, 6 digits. */
    public static String getNumber(String entity, DynamicObject obj, String orgId) {
        CodeRuleInfo rule = getCodeRule(entity, obj, orgId);
        String key = entity.replace("'", "''");
        DB.execute(DBRoute.basedata, "merge into t_cr_maxserial key(fbizobjectid) values ('" + key
                + "', coalesce((select fmaxserial from t_cr_maxserial where fbizobjectid = '" + key + "'), 0) + 1)");
        try (DataSet ds = DB.queryDataSet("CodeRuleServiceHelper", DBRoute.basedata,
                "select fmaxserial from t_cr_maxserial where fbizobjectid = ?", new Object[]{entity})) {
            long serial = ds.next().getLong("fmaxserial");
            return (rule == null ? entity : rule.getPrefix()) + String.format("%06d", serial);
        }
    }
}
