// Stand-in for the kd.bos platform: a where clause with parameters; the stand-in reads its first parameter ("fid = ?": the parent id).
package kd.bos.orm.datamanager;

import java.util.List;

import kd.bos.dataentity.SqlParameter;

public class ReadWhere {

    private final List<SqlParameter> params;

    /**
     * The sql text is ignored and only the parameters are kept, unlike the platform's ReadWhere,
     * which applies the clause.
     */
    public ReadWhere(String sql, List<SqlParameter> params) {
        this.params = params;
    }

    public List<SqlParameter> getParams() {
        return params;
    }
}
