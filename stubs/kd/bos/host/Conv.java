// Stand-in for the kd.bos platform (host): value conversions shared by records, query rows and DataSet rows (column defaults when unset).
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public final class Conv {

    private Conv() {
    }

    /** A reference stands for its id. */
    public static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    public static String toStr(Object v) {
        v = plain(v);
        if (v == null) {
            return "";
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    public static BigDecimal toDecimal(Object v) {
        v = plain(v);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public static long toLong(Object v) {
        return toDecimal(v).longValue();
    }

    public static boolean toBool(Object v) {
        v = plain(v);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
    }

    public static Date toDate(Object v) {
        if (v instanceof Date || v == null) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return parseDate(v.toString());
    }

    /** "yyyy-MM-dd[ HH:mm:ss]" as a Date, else null. */
    public static Date parseDate(String s) {
        String fmt = s.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
                : s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
        try {
            return fmt == null ? null : new SimpleDateFormat(fmt).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Converts a stored value to a bean property type. */
    public static Object to(Object v, Class<?> t) {
        if (t == long.class || t == Long.class) {
            return v == null && t == Long.class ? null : toLong(v);
        }
        if (t == int.class || t == Integer.class) {
            return (int) toLong(v);
        }
        if (t == boolean.class || t == Boolean.class) {
            return toBool(v);
        }
        if (t == BigDecimal.class) {
            return toDecimal(v);
        }
        if (t == String.class) {
            return v == null ? null : toStr(v);
        }
        return t == Date.class ? toDate(v) : v;
    }

    /** Compares two plain values: numbers numerically, dates by time, Boolean as "1"/"0", else as text. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a);
            Date db = toDate(b);
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        }
        if (isNumeric(a) && isNumeric(b)) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        return toStr(a).compareTo(toStr(b));
    }

    private static boolean isNumeric(Object v) {
        return v instanceof Number || v instanceof Boolean
                || v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?");
    }
}
