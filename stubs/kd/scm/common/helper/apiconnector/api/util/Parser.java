// Stand-in for the kd.scm.common module: API connector value parser.
package kd.scm.common.helper.apiconnector.api.util;

import java.math.BigDecimal;

public class Parser {

    public static String toString(Object o) {
        return o == null ? null : o.toString();
    }

    /** 0 when null or not a number. */
    public static int toInt(Object o) {
        try {
            return o instanceof Number ? ((Number) o).intValue() : new BigDecimal(String.valueOf(o).trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** true for Boolean true, "true" or "1". */
    public static boolean toBoolean(Object o) {
        return o instanceof Boolean ? (Boolean) o : "true".equalsIgnoreCase(String.valueOf(o)) || "1".equals(String.valueOf(o));
    }
}
