/*
 * Tests the product-to-material mapping service and the product pool price service through the
 * same dispatcher the platform uses. Each test loads its own records into a host that the
 * superclass empties before every test. The mapping tests cover three cases: sync writing to the
 * stored mapping rows, lookup of materials by category, and a query that the test expects to
 * answer from audited protocol audits. The price tests share one pool fixture and check the lowest
 * on-shelf price per goods, and prices keyed by pool id.
 */
package kd.scm.pmm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.malcore.domain.MalProdPool;

class MatMappingAndPoolPriceTest extends HostTest {
    /**
     * Service names handed to call; the dispatcher routes them under the scm/pmm application.
     */
    static final String MM = "IPmmMatMappingService", PP = "PmmProdPoolPriceQueryService";

    /**
     * Builds a map from alternating key and value arguments, so m(1, 11, 2, 10) gives {1=11,
     * 2=10}; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<Long, Long> m(long... kv) {
        Map<Long, Long> r = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    /**
     * Only the keys set here are present; a null protocol number is stored as an explicit null
     * value.
     */
    static Map<String, Object> arg(Long goods, String protocolNo) {
        Map<String, Object> r = new HashMap<>();
        r.put("goodsId", goods);
        r.put("protocolNo", protocolNo);
        return r;
    }

    @Test
    void syncSavesNewUpdatesExistingAndSkipsMissing() {
        load("{data:{pmm_prodmanage:[{id:1},{id:2},{id:5}],bd_material:[{id:10},{id:11}],"
                + "pmm_prodmatmapping:[{id:100,goods:{$ref:'pmm_prodmanage',id:1},material:{$ref:'bd_material',id:10}}]}}");
        // Goods 1 already maps to material 10 and is moved to 11, and goods 2 gets a new row.
        // Goods 3 is absent from pmm_prodmanage and material 99 is absent from bd_material, so
        // both pairs are dropped from the result and from storage.
        Map<Long, Long> res = call(MM, "syncProdMaterialMapping", m(1, 11, 2, 10, 3, 10, 5, 99));
        assertEquals(m(1, 11, 2, 10), res);
        Map<Long, Long> stored = new HashMap<>();
        // Keyed by goods, so this shows that exactly goods 1 and 2 end up mapped.
        for (DynamicObject o : all("pmm_prodmatmapping")) stored.put(o.getLong("goods"), o.getLong("material"));
        assertEquals(m(1, 11, 2, 10), stored);
        // Row 100 keeps its id, so the existing mapping was updated in place rather than replaced.
        assertEquals(11L, get("pmm_prodmatmapping", 100).getLong("material"));
    }

    @Test
    void materialsPerCategory() {
        load("{data:{pmm_prodmatmapping:[{id:1,goods:1,category:7,material:10},{id:2,goods:2,category:7,material:11},"
                + "{id:3,goods:3,category:7,material:10},{id:4,goods:4,category:8,material:12},{id:5,goods:5,category:9}]}}");
        // Category 7 has materials 10, 11, 10; the expected [10, 11] means duplicates collapse and
        // first-seen order is kept.
        Map<Long, List<Long>> one = call(MM, "getMaterialIdsByGoodsCategoryMapping", 7L);
        assertEquals(Collections.singletonMap(7L, Arrays.asList(10L, 11L)), one);
        // The cast makes the varargs array hold one null rather than be null itself. A null
        // category asks for all categories, and category 9 is left out because its only row has no
        // material.
        Map<Long, List<Long>> every = call(MM, "getMaterialIdsByGoodsCategoryMapping", (Long) null);
        Map<Long, List<Long>> exp = new HashMap<>(one);
        exp.put(8L, Collections.singletonList(12L));
        assertEquals(exp, every);
    }

    @Test
    void queryFromMappingThenAuditedProtocolAudit() {
        load("{data:{pmm_protocol:[{id:50,billno:'P1'},{id:51,billno:'P2'}],"
                + "pmm_prodmatmapping:[{id:1,goods:1,material:10},{id:2,goods:6,material:60},{id:3,goods:8,category:7,purchasetype:9}],"
                + "pmm_prodaudit:["
                + "{id:1,billstatus:'C',protocolid:{$ref:'pmm_protocol',id:50},entryentity:["
                + "{goods:1,material:11,entryresult:'1'},{goods:2,material:20,entryresult:'1'},{goods:3,material:30,entryresult:'0'}]},"
                + "{id:2,billstatus:'B',protocolid:{$ref:'pmm_protocol',id:50},entryentity:[{goods:4,material:40,entryresult:'1'}]},"
                + "{id:3,billstatus:'C',protocolid:{$ref:'pmm_protocol',id:51},entryentity:[{goods:5,material:50,entryresult:'1'}]}]}}");
        Map<String, Object> byCategory = arg(8L, null); // a mapping row without material gives none
        byCategory.put("categoryId", 7L);
        byCategory.put("purchaseTypeId", 9L);
        List<Map<String, Object>> args = Arrays.asList(arg(1L, "P1"), arg(2L, null), arg(3L, null), arg(4L, null), arg(5L, null), arg(7L, null), byCategory);
        // Expected: goods 1 (with protocol P1) gives 11 and goods 2 gives 20. Goods 3 (entry
        // result '0'), goods 4 (audit status 'B'), goods 5, goods 7 (no row) and goods 8 give
        // nothing.
        Map<Long, Long> res = call(MM, "queryProdMaterialMapping", args);
        assertEquals(m(1, 11, 2, 20), res);
    }

    /**
     * On-shelf rows use mallstatus '1'; goods 1 has four rows across statuses and organisations,
     * so the filters can be told apart.
     */
    static final String POOL = "{data:{pmm_prodpool:["
            + "{id:21,goods:1,org:7,mallstatus:'1',taxprice:12.5,price:11.0},{id:22,goods:1,org:7,mallstatus:'1',taxprice:9.5,price:8.5},"
            + "{id:23,goods:1,org:7,mallstatus:'2',taxprice:5.5},{id:24,goods:1,org:8,mallstatus:'1',taxprice:3.5},"
            + "{id:25,goods:2,org:7,mallstatus:'0',taxprice:1.5},{id:26,goods:3,org:7,mallstatus:'1',taxprice:4.5}]}}";

    @Test
    void lowestOnShelfPriceOfOrgPerGoods() {
        load(POOL);
        // For goods 1 in organisation 7, only rows 21 (12.5) and 22 (9.5) are status '1', so 22
        // wins. Row 23 (status '2') and row 24 (org 8) are ignored, and goods 2 is missing because
        // its only row is status '0'.
        Map<Long, Map<String, Object>> res = call(PP, "getProdPoolPrice", Arrays.asList(1L, 2L, 3L), 7L);
        assertEquals(Arrays.asList(1L, 3L), res.keySet().stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals(22L, res.get(1L).get("prodpool"));
        // compareTo instead of equals, because BigDecimal.equals also compares scale and 9.5 would
        // not equal 9.50.
        assertEquals(0, new java.math.BigDecimal("9.5").compareTo((java.math.BigDecimal) res.get(1L).get("taxprice")));
        assertEquals(26L, res.get(3L).get("prodpool"));
    }

    @Test
    void pricesKeyedByPoolId() {
        load(POOL);
        // Pool 99 has no record, so only two entries come back, keyed by pool id rather than goods
        // id.
        Map<Long, Map<String, Object>> res = call(PP, "getProdPoolPriceMap",
                Arrays.asList(new MalProdPool(21L), new MalProdPool(22L), new MalProdPool(99L)));
        assertEquals(2, res.size());
        assertEquals(21L, res.get(21L).get("prodpool"));
        assertEquals(0, new java.math.BigDecimal("8.5").compareTo((java.math.BigDecimal) res.get(22L).get("price")));
    }
}
