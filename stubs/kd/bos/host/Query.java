// Stand-in for the kd.bos platform's ORM query: flattens records into rows (one per entry row when a path goes through entry rows),
// filters, orders and selects "a, b.c, entryentity.goods.number alias".
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Query {

    private Query() {
    }

    /** Whole records of which one flat row matches, ordered, at most top (-1 = all). */
    public static List<DynamicObject> records(String entity, QFilter[] filters, String orderBy, int top) {
        // Records are filtered, sorted and limited in memory over every stored record, where the
        // platform's ORM sends a query to the database.
        List<Function<String, Object>> hits = new ArrayList<>();
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject rec : MemoryStore.all(entity)) {
            for (Function<String, Object> row : flatten(rec, paths(null, filters, orderBy))) {
                if (accept(row, filters)) {
                    hits.add(row);
                    records.add(rec);
                    break;
                }
            }
        }
        List<Integer> order = order(hits, orderBy);
        List<DynamicObject> result = new ArrayList<>();
        for (int i : order) {
            if (top < 0 || result.size() < top) {
                result.add(records.get(i));
            }
        }
        return result;
    }

    /** Flat rows keyed by alias, else by the selector text; a reference selected whole gives its id. */
    public static DynamicObjectCollection rows(String entity, String selectors, QFilter[] filters, String orderBy) {
        String[] sels = selectors.split(",");
        List<Function<String, Object>> hits = new ArrayList<>();
        for (DynamicObject rec : MemoryStore.all(entity)) {
            for (Function<String, Object> row : flatten(rec, paths(sels, filters, orderBy))) {
                if (accept(row, filters)) {
                    hits.add(row);
                }
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entity));
        for (int i : order(hits, orderBy)) {
            DynamicObject out = result.addNew();
            for (String sel : sels) {
                String[] parts = sel.trim().split("\\s+");
                Object v = hits.get(i).apply(parts[0]);
                out.set(parts[parts.length - 1], v instanceof DynamicObjectCollection ? null : Conv.plain(v));
            }
        }
        return result;
    }

    private static boolean accept(Function<String, Object> row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row));
    }

    private static Set<String> paths(String[] sels, QFilter[] filters, String orderBy) {
        Set<String> paths = new LinkedHashSet<>();
        if (sels != null) {
            Arrays.stream(sels).forEach(s -> paths.add(s.trim().split("\\s+")[0]));
        }
        if (filters != null) {
            Arrays.stream(filters).filter(f -> f != null).forEach(f -> paths.addAll(f.properties()));
        }
        paths.addAll(orderFields(orderBy));
        return paths;
    }

    /** One row per entry row of the first entry collection a path goes through (no rows: one row without entry values). */
    private static List<Function<String, Object>> flatten(DynamicObject rec, Set<String> paths) {
        String coll = null;
        for (String p : paths) {
            String head = p.split("\\.")[0];
            if (rec.getValues().get(head) instanceof DynamicObjectCollection) {
                coll = head;
                break;
            }
        }
        List<Function<String, Object>> rows = new ArrayList<>();
        if (coll == null) {
            rows.add(rec::get);
            return rows;
        }
        String prefix = coll + ".";
        List<DynamicObject> entries = new ArrayList<>(rec.getDynamicObjectCollection(coll));
        if (entries.isEmpty()) {
            entries.add(null);
        }
        for (DynamicObject entry : entries) {
            rows.add(p -> !p.startsWith(prefix) ? rec.get(p) : entry == null ? null : entry.get(p.substring(prefix.length())));
        }
        return rows;
    }

    private static List<String> orderFields(String orderBy) {
        List<String> fields = new ArrayList<>();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Arrays.stream(orderBy.split(",")).forEach(o -> fields.add(o.trim().split("\\s+")[0]));
        }
        return fields;
    }

    private static List<Integer> order(List<Function<String, Object>> rows, String orderBy) {
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            idx.add(i);
        }
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return idx;
        }
        Comparator<Integer> cmp = (a, b) -> 0;
        for (String o : orderBy.split(",")) {
            String[] parts = o.trim().split("\\s+");
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            Comparator<Integer> c = (a, b) -> Conv.compare(rows.get(a).apply(parts[0]), rows.get(b).apply(parts[0]));
            cmp = cmp.thenComparing(desc ? c.reversed() : c);
        }
        idx.sort(cmp);
        return idx;
    }
}
