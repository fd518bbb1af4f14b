// Stand-in for the kd.bos platform: one row of a DataSet, values by column (keys ignore case), column defaults when unset.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.host.Conv;

public class Row {

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Row(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        return Conv.toStr(get(name));
    }

    public Long getLong(String name) {
        return Conv.toLong(get(name));
    }

    public Boolean getBoolean(String name) {
        return Conv.toBool(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Conv.toDecimal(get(name));
    }

    public Date getDate(String name) {
        return Conv.toDate(get(name));
    }
}
