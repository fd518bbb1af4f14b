/*
 * Tests protocol status updates, ISC schema import, writing category long numbers onto goods, the
 * self-goods price log rebuild, contract-to-protocol field mapping, and the supplier event
 * plug-ins, all against the in-memory host. Effects are read back from the store. Executed
 * operations appear in "$operation" as opkey and pk, and full-text pushes appear in "$fulltext".
 * Preloaded "$opfail" rows make a named operation fail on one pk with a given message, and
 * "$param" rows set parameters such as the mall version. Services are reached through the
 * dispatcher, while the goods-info service and the event plug-ins are built and called directly.
 */
package kd.scm.pmm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.scm.pmm.service.PmmGoodsClassUpdateGoodInfoService;
import kd.scm.pmm.service.event.PmmSrmSupplierChangeUpdateFullTextPlugin;
import kd.scm.pmm.service.event.PmmSupplierDisableSoldOutGoodsPlugin;
import kd.scm.pmm.service.event.PmmSupplierUpdateFullTextPlugin;

class ProtocolAndEventTest extends HostTest {
    /**
     * Service names passed to call.
     */
    static final String PS = "IPmmProtocolService", ISC = "PmmEcIscSchemaManageService";
    /**
     * Goods 1, 2 and 3 belong to suppliers 8, 9 and 7. Change 50 points to SRM supplier 60, which
     * wraps supplier 9, so a change event on 50 should reach goods 2 only.
     */
    static final String SUP = "{data:{pmm_prodmanage:[{id:1,supplier:{$ref:'bd_supplier',id:8}},{id:2,supplier:{$ref:'bd_supplier',id:9}},"
            + "{id:3,supplier:{$ref:'bd_supplier',id:7}}],srm_supplier:[{id:60,supplier:{$ref:'bd_supplier',id:9}}],"
            + "srm_supchange:[{id:50,supplier:{$ref:'srm_supplier',id:60}}]}}";

    /**
     * Reads one field of every stored row as text, in store order; the assertions depend on that
     * order.
     */
    static List<String> col(String entity, String field) {
        List<String> r = new ArrayList<>();
        for (DynamicObject o : all(entity)) r.add(o.getString(field));
        return r;
    }

    /**
     * The executed operations as "opkey:pk" in the order they were recorded.
     */
    static List<String> journal() {
        List<String> r = new ArrayList<>();
        for (DynamicObject o : all("$operation")) r.add(o.getString("opkey") + ":" + o.getLong("pk"));
        return r;
    }

    static Map<Object, Object> mp(Object... kv) {
        Map<Object, Object> r = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    /**
     * The bill ids are matched against each protocol's srcid, not its id.
     */
    static Object protocolArg(String optype, Long... bills) {
        return mp("optype", optype, "bills", Arrays.asList(bills));
    }

    /**
     * The event id is fixed at 1 and the only business key is the given record id as text.
     */
    static void event(IEventServicePlugin plugin, String number, String key) {
        plugin.handleEvent(new EntityEvent(number, 1L, Collections.singletonList(key)));
    }

    @Test
    void invalidatesAuditedUnsubmitsAndDeletesOthers() {
        load("{data:{pmm_protocol:[{id:1,srcid:11,billstatus:'C'},{id:2,srcid:12,billstatus:'B'},{id:3,srcid:13,billstatus:'A'},"
                + "{id:4,srcid:99,billstatus:'C'}]}}");
        // srcid 11 is audited ('C') and is invalidated. srcid 12 is submitted ('B'), so it is
        // unsubmitted before being deleted. srcid 13 is saved ('A') and is just deleted. Protocol
        // 4 (srcid 99) is not named and stays.
        Map<String, Object> r = call(PS, "updateProtocolStatus", protocolArg("bizinvalid", 11L, 12L, 13L));
        assertEquals("all", r.get("status"));
        assertEquals(Arrays.asList("invalid:1", "unsubmit:2", "delete:2", "delete:3"), journal());
        assertEquals(Arrays.asList("1", "4"), col("pmm_protocol", "id"));
    }

    @Test
    void terminatesAndReportsFailedOperationAsPart() {
        load("{data:{pmm_protocol:[{id:1,srcid:11,billstatus:'C'},{id:2,srcid:12,billstatus:'B'},{id:3,srcid:13,billstatus:'A'}],"
                + "'$opfail':[{entity:'pmm_protocol',opkey:'unsubmit',pk:2,message:'locked'}]}}");
        // An unknown optype reports "all" and runs no operation at all.
        Map<String, Object> r = call(PS, "updateProtocolStatus", protocolArg("other", 11L, 12L, 13L));
        assertEquals("all", r.get("status"));
        assertTrue(journal().isEmpty());
        // Protocol 1 is ended. The unsubmit of protocol 2 hits the preloaded failure, so it is
        // journaled but its delete never runs and the protocol survives. The result becomes "part"
        // with the failure message.
        r = call(PS, "updateProtocolStatus", protocolArg("bizterminate", 11L, 12L, 13L));
        assertEquals("part", r.get("status"));
        assertTrue(String.valueOf(r.get("errmsg")).contains("locked"));
        assertEquals(Arrays.asList("protocolend:1", "unsubmit:2", "delete:3"), journal());
        assertEquals(Arrays.asList("1", "2"), col("pmm_protocol", "id"));
    }

    @Test
    void importsPackagedIscSchema() {
        // The path is a classpath resource. The package is expected to create one database link
        // and two service flows, and a missing package must raise a KDBizException naming the
        // import action.
        call(ISC, "updateEcIscSchema", "/kd/scm/pmm/jd/ISC/jd_isc_schema.zip");
        assertEquals(Collections.singletonList("jd_link"), col("isc_database_link", "number"));
        assertEquals(Arrays.asList("jd_class_update", "jd_goods_update"), col("isc_service_flow", "number"));
        KDBizException e = assertThrows(KDBizException.class, () -> call(ISC, "updateEcIscSchema", "/kd/scm/pmm/jd/ISC/none.zip"));
        assertTrue(e.getMessage().contains("EcIscSchemaImportAction"));
    }

    @Test
    void writesCategoryLongNumberOntoGoods() throws Exception {
        load("{data:{pmm_prodmanage:[{id:1,category:{$ref:'mdr_goodsclass',id:10}},{id:2,category:{$ref:'mdr_goodsclass',id:20}},"
                + "{id:3,category:{$ref:'mdr_goodsclass',id:30},catlongnumber:'X'}]}}");
        Map<Long, String> nums = new HashMap<>();
        nums.put(10L, "01.10");
        nums.put(20L, "02.20");
        CommonParam p = new CommonParam();
        p.put("categoryIdList", Arrays.asList(10L, 20L));
        p.put("categoryIdAndLongNumberMap", nums);
        // Called directly with a CommonParam rather than through the dispatcher; the second
        // argument is passed as null.
        PmmGoodsClassUpdateGoodInfoService svc = new PmmGoodsClassUpdateGoodInfoService();
        assertEquals(Boolean.TRUE, svc.doExecute(p, null).get("success"));
        // Goods 3's category 30 is not in the id list, so its existing "X" is kept.
        assertEquals(Arrays.asList("01.10", "02.20", "X"), col("pmm_prodmanage", "catlongnumber"));
        // The same parameters are run again after making the save of goods 2 fail; the failure
        // must surface as an exception carrying the message.
        load("{data:{'$opfail':[{entity:'pmm_prodmanage',opkey:'save',pk:2,message:'locked'}]}}");
        assertTrue(assertThrows(KDBizException.class, () -> svc.doExecute(p, null)).getMessage().contains("locked"));
        // Without the id list the service must throw, and the message names the missing key.
        p.remove("categoryIdList");
        assertTrue(assertThrows(KDBizException.class, () -> svc.doExecute(p, null)).getMessage().contains("categoryIdList"));
    }

    @Test
    void rebuildsPriceLogInDateOrder() {
        String g = "goods:{$ref:'pmm_prodmanage',id:100}", pool = "prodpool:{$ref:'pmm_prodpool',id:300}";
        StringBuilder others = new StringBuilder(); // 998 other goods first: goods 100 then falls on both 1000-goods pages
        for (int i = 1; i <= 998; i++) others.append(i > 1 ? "," : "").append("{goods:").append(1000 + i).append('}');
        load("{data:{pmm_newpricelog:[{id:1,adjustdate:'2024-01-01'},{id:2,adjustdate:'2024-12-01'}],"
                + "pmm_prodmanage:[{id:100,number:'G1',name:'g'}],pmm_prodpool:[{id:300," + g + ",protocol:500,protocolentry:600}],"
                + "pmm_prodaudit:[{id:5,biztype:'2',cfmdate:'2024-01-01',entryentity:[" + others + "]},{id:10,billno:'A1',biztype:'1',origin:'1',cfmdate:'2024-04-01',protocolid:500,entryentity:["
                + "{" + g + ",entryresult:'1',protocolentry:600,taxprice:12},{" + g + ",entryresult:'0',protocolentry:600,taxprice:99}]},"
                + "{id:11,billno:'A2',biztype:'1',cfmdate:'2024-02-01',protocolid:500,entryentity:[{" + g + ",entryresult:'1',protocolentry:600,taxprice:10}]},"
                + "{id:12,billno:'A3',biztype:'2',cfmdate:'2024-03-15',protocolid:500,entryentity:[{" + g + ",entryresult:'1',protocolentry:600,taxprice:50}]},"
                + "{id:13,billno:'A4',biztype:'1',cfmdate:'2024-08-01',protocolid:500,entryentity:[{" + g + ",entryresult:'1',protocolentry:600,taxprice:60}]}],"
                + "pmm_priceaudit:[{id:20,billno:'P1',cfmstatus:'B',cfmdate:'2024-03-01',entryentity:[{" + g + "," + pool + ",taxprice:11}]},"
                + "{id:21,billno:'P2',cfmstatus:'A',cfmdate:'2024-03-02',entryentity:[{" + g + "," + pool + ",taxprice:70}]}]}}");
        // The cutoff date is 2024-06-30. Log row 1 must be gone afterwards, while row 2
        // (2024-12-01) is left out of the check below.
        call("IPmmSelfGoodsUpgradeService", "selfGoodsUpgradeExecuteService", Date.valueOf("2024-06-30"));
        assertNull(get("pmm_newpricelog", 1));
        List<String> rows = new ArrayList<>();
        for (DynamicObject o : all("pmm_newpricelog")) {
            // Each rebuilt row is reduced to source bill, price, previous price, source bill type
            // and pool id.
            if (o.getLong("id") != 2) rows.add(o.getString("srcbillno") + ":" + o.getBigDecimal("taxprice").intValue() + ":"
                    + o.getBigDecimal("lastprice").intValue() + ":" + o.getString("srcentitybilltype") + ":" + o.getLong("goodspool"));
        }
        // Sorted by date: A2 (Feb, 10) comes first, so its last price is itself. P1 (Mar 1,
        // confirmed 'B', 11) follows with last price 10, then A1 (Apr, 12, last price 11) with
        // origin '1' giving type ent_prodrequest. A3 (biztype '2'), A4 (after the cutoff), P2
        // (status 'A') and A1's entry with result '0' are excluded.
        assertEquals(Arrays.asList("A2:10:10:pmm_prodaudit:300", "P1:11:10:pmm_priceaudit:300", "A1:12:11:ent_prodrequest:300"), rows);
    }

    @Test
    void mapsContractToProtocolFields() {
        load("{data:{src_contract:[{id:1,creator:7,auditdate:'2024-03-05 14:30:00',entryentity:[{id:101,supplier:{$ref:'bd_supplier',id:8}},"
                + "{id:102,supplier:{$ref:'bd_supplier',id:9}}]},{id:2,creator:6,auditdate:'2024-07-09 08:00:00',entryentity:[{id:201,supplier:{$ref:'bd_supplier',id:9}}]}],"
                + "bos_user:[{id:7,entryentity:[{dpt:70,ispartjob:false},{dpt:71,ispartjob:true}]},{id:6,entryentity:[{dpt:60,ispartjob:true}]}],"
                + "bd_supplier:[{id:8,issuppcolla:true,bizpartner:80},{id:9,issuppcolla:false}]}}");
        Map<Long, Long> arg = new HashMap<>();
        arg.put(101L, 1001L);
        arg.put(102L, 1002L);
        arg.put(201L, 1003L);
        // Keys of the argument are contract entry ids and values are protocol ids; the result is
        // keyed by protocol id.
        Map<Long, Map<String, Object>> r = call("IPmmSrcContactToProtocolAfterConvertService", "getUpdateFieldMap", arg);
        Date d1 = Date.valueOf("2024-03-05"), y1 = Date.valueOf("2025-03-05"), d3 = Date.valueOf("2024-07-09"), y3 = Date.valueOf("2025-07-09");
        // Contract 1 was audited 2024-03-05 14:30, so the effect and sign dates are that day and
        // the invalid date is one year later. Creator 7's department is 70, the entry without a
        // part-time job. Supplier 8 collaborates, so the SRM flags are true and its business
        // partner 80 is copied.
        assertEquals(mp("effectdate", d1, "protocolsigndate", d1, "invaliddate", y1, "isautosoldout", true, "handledept_id", 70L,
                "issrm", true, "issupgood", true, "partyb_id", 8L, "bizpartner_id", 80L), r.get(1001L));
        // Supplier 9 does not collaborate, so both flags are false and the business partner is
        // null.
        assertEquals(mp("effectdate", d1, "protocolsigndate", d1, "invaliddate", y1, "isautosoldout", true, "handledept_id", 70L,
                "issrm", false, "issupgood", false, "partyb_id", 9L, "bizpartner_id", null), r.get(1002L));
        // Creator 6 has only a part-time department, so handledept_id must be absent from the map,
        // not null, for the equality to hold.
        assertEquals(mp("effectdate", d3, "protocolsigndate", d3, "invaliddate", y3, "isautosoldout", true,
                "issrm", false, "issupgood", false, "partyb_id", 9L, "bizpartner_id", null), r.get(1003L));
    }

    @Test
    void supplierEventsSendTheirGoodsToFullText() {
        load(SUP);
        // Auditing supplier 8 pushes only goods 1; goods 3 belongs to supplier 7.
        event(new PmmSupplierUpdateFullTextPlugin(), "bd_supplier_audit", "8");
        assertEquals(Collections.singletonList("1"), col("$fulltext", "docid"));
        // The change reaches supplier 9 through SRM supplier 60 and adds goods 2; goods 1 from the
        // earlier push stays.
        event(new PmmSrmSupplierChangeUpdateFullTextPlugin(), "srm_supchange_chgeffect", "50");
        assertEquals(Arrays.asList("1", "2"), col("$fulltext", "docid"));
    }

    @Test
    void oldMallVersionSendsNothing() {
        load(SUP);
        // Loaded on top of SUP; with malversion "old" neither plug-in may push anything.
        load("{data:{'$param':[{number:'malversion',value:'old'}]}}");
        event(new PmmSupplierUpdateFullTextPlugin(), "bd_supplier_audit", "8");
        event(new PmmSrmSupplierChangeUpdateFullTextPlugin(), "srm_supchange_chgeffect", "50");
        assertTrue(all("$fulltext").isEmpty());
    }

    @Test
    void disabledSupplierPoolGoodsTakenDown() {
        load("{data:{pmm_prodpool:[{id:301,mallstatus:'1'},{id:302,mallstatus:'0'},{id:303,mallstatus:'2'},{id:304,mallstatus:'1'}],"
                + "pmm_prodmanage:[{id:1,supplier:{$ref:'bd_supplier',id:8},protocolentry:[{prodpool:{$ref:'pmm_prodpool',id:301}},"
                + "{prodpool:{$ref:'pmm_prodpool',id:302}},{prodpool:{$ref:'pmm_prodpool',id:303}}]},"
                + "{id:2,supplier:{$ref:'bd_supplier',id:9},protocolentry:[{prodpool:{$ref:'pmm_prodpool',id:304}}]}]}}");
        // Supplier 8's goods 1 links pools 301, 302 and 303. Pools 301 (status '1') and 302
        // (status '0') are taken down, 303 (status '2') is not, and 304 belongs to supplier 9.
        event(new PmmSupplierDisableSoldOutGoodsPlugin(), "bd_supplier_disable", "8");
        assertEquals(Arrays.asList("download:301", "download:302"), journal());
        // Both recorded operations must have succeeded.
        assertEquals(Arrays.asList("1", "1"), col("$operation", "success"));
    }
}
