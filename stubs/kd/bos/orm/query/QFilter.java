// Stand-in for the kd.bos platform: a query condition (property, operator, value) joined with and/or, evaluated in memory.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.host.Conv;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joined.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        joined.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Every property this filter and the joined ones name. */
    public List<String> properties() {
        List<String> list = new ArrayList<>();
        list.add(property);
        joined.forEach(j -> list.addAll(((QFilter) j[1]).properties()));
        return list;
    }

    /** Evaluates left to right against a row, given as property -> value. */
    public boolean test(Function<String, Object> row) {
        boolean result = matches(row.apply(property));
        for (Object[] j : joined) {
            boolean next = ((QFilter) j[1]).test(row);
            result = "and".equals(j[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
                return equal(actual, value);
            case "!=":
            case "<>":
                return !equal(actual, value);
            case ">":
                return actual != null && Conv.compare(actual, value) > 0;
            case ">=":
                return actual != null && Conv.compare(actual, value) >= 0;
            case "<":
                return actual != null && Conv.compare(actual, value) < 0;
            case "<=":
                return actual != null && Conv.compare(actual, value) <= 0;
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "like":
                return actual != null && Pattern.compile(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"))
                        .matcher(Conv.toStr(actual)).matches();
            default:
                throw new IllegalArgumentException("QFilter operator " + cp);
        }
    }

    private boolean in(Object actual) {
        Collection<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(Array.get(value, i));
            }
        } else {
            values.add(value);
        }
        return values.stream().anyMatch(v -> equal(actual, v));
    }

    /** An unset value equals null, "", 0 and false (the column defaults). */
    private static boolean equal(Object actual, Object expected) {
        actual = Conv.plain(actual);
        expected = Conv.plain(expected);
        if (actual == null) {
            return expected == null || "".equals(expected) || Boolean.FALSE.equals(expected)
                    || expected instanceof Number && ((Number) expected).doubleValue() == 0;
        }
        return expected != null && Conv.compare(actual, expected) == 0;
    }
}
