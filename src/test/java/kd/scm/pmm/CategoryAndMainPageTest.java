/*
 * Exercises the category mapping, same-goods rule, main page config and product obtain services by
 * interface name through call, against data seeded by load. Each test seeds its own fixture first.
 * One fixture holds four category mappings across the jd and sn sources. The other holds a main
 * page config with three floors, one of which links an obtain rule. Expected JSON strings list
 * keys alphabetically and leave out null fields, so adding or renaming a field on the returned
 * objects changes these strings. An unknown id must raise KDBizException with a fixed message per
 * service.
 */
package kd.scm.pmm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.PmmCategoryMappingInfo;

class CategoryAndMainPageTest extends HostTest {

    private static final String CM = "IPmmCategoryMappingService";

    private static void categories() {
        // Seeds E1 mapped to C1 under both jd (row 11) and sn (row 12), E2 to C2 under jd only
        // (row 13), and E3 to C2 under sn only (row 14). The tests below depend on these ids and
        // names.
        load("{data:{mdr_goodsclass:[{id:1,number:'C1',name:'Pens'},{id:2,number:'C2',name:'Paper'}],"
                + "pmm_categorymapping:[{id:11,category:{$ref:'mdr_goodsclass',id:1},ecclassno:'E1',ecclassname:'Gel Pen',source:'jd'},"
                + "{id:12,category:{$ref:'mdr_goodsclass',id:1},ecclassno:'E1',ecclassname:'Gel Pen',source:'sn'},"
                + "{id:13,category:{$ref:'mdr_goodsclass',id:2},ecclassno:'E2',ecclassname:'Pen',source:'jd'},"
                + "{id:14,category:{$ref:'mdr_goodsclass',id:2},ecclassno:'E3',ecclassname:'Paper',source:'sn'}]}}");
    }

    private static Set<Long> ids(Collection<PmmCategoryMappingInfo> infos) {
        // Reduces results to a sorted id set, so assertions ignore result order.
        Set<Long> s = new TreeSet<>();
        infos.forEach(i -> s.add(i.getId()));
        return s;
    }

    private static Set<Long> of(Long... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    @Test
    void selfCategoryByEcOnlyGivenSource() {
        categories();
        // Only rows with the requested source count. For jd, E3 is absent because it is mapped
        // only under sn. For sn with E1 and E2, only E1 matches, through row 12.
        Map<String, PmmCategoryMappingInfo> jd = call(CM, "getSelfCategoryMapByEc", set("E1", "E2", "E3"), "jd");
        assertEquals(set("E1", "E2"), jd.keySet());
        PmmCategoryMappingInfo e1 = jd.get("E1");
        assertEquals(Arrays.asList(11L, 1L, "C1", "Pens", "jd"),
                Arrays.asList(e1.getId(), e1.getCategoryId(), e1.getCategoryNumber(), e1.getCategoryName(), e1.getSource()));
        Map<String, PmmCategoryMappingInfo> sn = call(CM, "getSelfCategoryMapByEc", set("E1", "E2"), "sn");
        assertEquals(of(12L), ids(sn.values()));
        assertEquals(set("E1"), sn.keySet());
    }

    @Test
    void ecCategoriesBySelfOnSeveralPlatforms() {
        categories();
        // C9 names no class, so it is absent as a key rather than mapped to an empty set. C1
        // collects its rows from both platforms.
        Map<String, Set<PmmCategoryMappingInfo>> m = call(CM, "getEcCategoryMapBySelf", set("C1", "C9"));
        assertEquals(set("C1"), m.keySet());
        assertEquals(of(11L, 12L), ids(m.get("C1")));
    }

    @Test
    void categoriesByNameAndSearchText() {
        categories();
        // The array holds classname, searchText and source, in that order.
        Function<String[], Set<Long>> q = a -> ids(call(CM, "getCategorysBySearchText", a[0], a[1], a[2]));
        // The classname is matched whole: 'Pen' finds row 13 but not 'Gel Pen'.
        assertEquals(of(13L), q.apply(new String[] {"Pen", null, "jd"}));
        // The search text is matched inside the name: under jd, 'Pen' finds both 'Gel Pen' and
        // 'Pen'. Under sn, it finds only row 12.
        assertEquals(of(11L, 13L), q.apply(new String[] {null, "Pen", "jd"}));
        assertEquals(of(12L), q.apply(new String[] {null, "Pen", "sn"}));
        // When both are given, both must hold: 'Gel Pen' with 'Gel' matches row 11, while 'Pen'
        // with 'Gel' matches nothing.
        assertEquals(of(11L), q.apply(new String[] {"Gel Pen", "Gel", "jd"}));
        assertEquals(of(), q.apply(new String[] {"Pen", "Gel", "jd"}));
    }

    @Test
    void customFilterFieldsAreAnded() {
        categories();
        // Both fields must hold: row 14 also has C2 but its source is sn, so only row 13 remains.
        Set<PmmCategoryMappingInfo> r = call(CM, "getCategorySetCustomEsFilterFields", Arrays.asList(
                new EsFilterField("source", "=", "jd"), new EsFilterField("category.number", "=", "C2")));
        assertEquals(of(13L), ids(r));
    }

    @Test
    void sameGoodsRuleOnAndOff() {
        // Goods 5 has brand 7 and model M1, and the only rule is disabled.
        load("{data:{pmm_brand:[{id:7,number:'B7'}],pmm_prodmanage:[{id:5,brand:{$ref:'pmm_brand',id:7},model:'M1'}],"
                + "pmm_goodssamerule:[{id:1,enable:false,entryentity:[{fieldkey:'model'}]}]}}");
        String get = "getSameGoodsRuleEsFilterByGoodsId";
        // With no enabled rule, the filter is the goods id alone and sameStyle is false.
        assertEquals("{\"filterFields\":[{\"compare\":\"=\",\"field\":\"id\",\"value\":5}],\"sameStyle\":false}",
                JSON.toJSONString(call("IPmmGoodsSameRuleService", get, 5L, "jd")));
        // An enabled rule on brand and model gives a source filter first, then one equality per
        // rule field with values taken from goods 5, and sameStyle true.
        load("{data:{pmm_goodssamerule:[{id:2,enable:true,entryentity:[{fieldkey:'brand'},{fieldkey:'model'}]}]}}");
        assertEquals("{\"filterFields\":[{\"compare\":\"=\",\"field\":\"source\",\"value\":\"jd\"},"
                + "{\"compare\":\"=\",\"field\":\"brand\",\"value\":7},{\"compare\":\"=\",\"field\":\"model\",\"value\":\"M1\"}],"
                + "\"sameStyle\":true}", JSON.toJSONString(call("IPmmGoodsSameRuleService", get, 5L, "jd")));
    }

    private static void mainPage() {
        // Floors are stored out of order as B, C, A with floorseq 2, 3, 1, and only B links obtain
        // rule 21. Rule 22 sets only a supplier and a source.
        load("{data:{mdr_goodsclass:[{id:1,number:'C1'}],bd_supplier:[{id:3,number:'S3'}],"
                + "pmm_prodobtain:[{id:21,category:{$ref:'mdr_goodsclass',id:1},keyword:'pen'},"
                + "{id:22,supplier:{$ref:'bd_supplier',id:3},source:'jd'}],"
                + "pmm_mainpageconfig:[{id:100,number:'MP1',name:'Home',floorentry:[{floorname:'B',floorseq:2,"
                + "prodobtain:{$ref:'pmm_prodobtain',id:21}},{floorname:'C',floorseq:3},{floorname:'A',floorseq:1}]}]}}");
    }

    @Test
    void floorsPaged() {
        mainPage();
        String s = "PmmMainPageConfigService";
        // Page 1 of size 2 returns floors sorted by seq (A, B). B carries rule 21's id and its
        // search param, in which category becomes a filter and the keyword stays a separate field.
        // total counts all three floors.
        assertEquals("{\"floors\":[{\"name\":\"A\",\"seq\":1},{\"name\":\"B\",\"prodObtainId\":21,\"searchParam\":"
                + "{\"filterFields\":[{\"compare\":\"=\",\"field\":\"category\",\"value\":1}],\"keyword\":\"pen\"},\"seq\":2}],"
                + "\"pageid\":1,\"size\":2,\"total\":3}", call(s, "getFloors", 100L, 1, 2));
        // Page 2 holds the one remaining floor.
        assertEquals("{\"floors\":[{\"name\":\"C\",\"seq\":3}],\"pageid\":2,\"size\":2,\"total\":3}",
                call(s, "getFloors", 100L, 2, 2));
        // A page past the end returns an empty list with the same total, not an error.
        assertEquals("{\"floors\":[],\"pageid\":3,\"size\":2,\"total\":3}", call(s, "getFloors", 100L, 3, 2));
    }

    @Test
    void baseMainPageConfig() {
        mainPage();
        assertEquals("{\"id\":100,\"name\":\"Home\",\"number\":\"MP1\"}",
                call("PmmMainPageConfigService", "getBaseMainPageConfig", 100L));
    }

    @Test
    void searchParamOnlySetConditions() {
        mainPage();
        // Only the conditions set on rule 22 appear, supplier before source. Category and keyword
        // are unset and so left out.
        assertEquals("{\"filterFields\":[{\"compare\":\"=\",\"field\":\"supplier\",\"value\":3},"
                + "{\"compare\":\"=\",\"field\":\"source\",\"value\":\"jd\"}]}",
                JSON.toJSONString(call("PmmProdObtainMService", "getEsSearchParamByProdObtain", 22L)));
    }

    private static void missing(String msg, Executable e) {
        // The call must throw KDBizException with exactly this message.
        assertEquals(msg, assertThrows(KDBizException.class, e).getMessage());
    }

    // an id that does not exist
    @Test
    void missingIdRaises() {
        mainPage();
        // Id 9 exists in none of the seeded entities, so each service reports its own not-found
        // message.
        missing("商品不存在。", () -> call("IPmmGoodsSameRuleService", "getSameGoodsRuleEsFilterByGoodsId", 9L, "jd"));
        missing("主页面配置不存在。", () -> call("PmmMainPageConfigService", "getFloors", 9L, 1, 2));
        missing("主页面配置不存在。", () -> call("PmmMainPageConfigService", "getBaseMainPageConfig", 9L));
        missing("商品获取规则不存在。", () -> call("PmmProdObtainMService", "getEsSearchParamByProdObtain", 9L));
    }
}
