// Stand-in for the kd.bos platform: a named, typed SQL parameter (the stand-in reads its value).
package kd.bos.dataentity;

public class SqlParameter {

    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
