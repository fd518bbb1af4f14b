/*
 * Runs EC initialization end to end. config seeds a task configuration and related data, and run
 * starts initialization with a fixed jd argument string. The tests then read back the single
 * pmm_initresult record, row counts on database routes and recorded operations. Scenarios cover a
 * full sixteen-action run, a failing task followed by either a retry or a skip, and runs stopped
 * by an uncreatable action class, the tenant suspend flag or a held mutex. A last scenario covers
 * the line-batched SQL importer. Result statuses use the string codes 0 to 3, with 2 for success
 * and 3 for failure. The admit record's openstatus reads 2 after success and 5 after a failed or
 * stopped run.
 */
package kd.scm.pmm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.AppCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.operate.MutexHelper;
import kd.bos.host.MemoryStore;
import kd.scm.pmm.service.ecinit.sqlimport.impl.SqlImportServiceImpl;

public class EcInitializeTest extends HostTest {

    /**
     * Prefixed to task class names that contain no dot; a name with a dot is used as given.
     */
    private static final String ACTION = "kd.scm.pmm.service.ecinit.action.";
    /**
     * taskConfigId 100 and id 200 point at the pmm_initconfig and pmm_ecadmit records that config
     * seeds.
     */
    private static final String ARGS = "{platform:'jd',taskConfigId:100,id:200,clientId:'cid',secretId:'sec',userAccount:'u',"
            + "userPwd:'p',pageId:'page',externalSearch:true,currencyId:7}";

    /** A config running the given "class:param" tasks in that order; pmm_ecadmit 200 and the link of t_mal_initconfig. */
    private static void config(String... tasks) {
        // Each task becomes pmm_inittask id i+1. Its rows are prepended, so the entry list ends in
        // reverse task order, and each task also gets an invalid row with subsort 99. For ("A",
        // "B:x") the entries read B valid 2, B invalid 99, A valid 1, A invalid 99. A passing run
        // therefore shows that order comes from subsort and that invalid rows are skipped.
        StringBuilder t = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < tasks.length; i++) {
            // Limit 2 keeps everything after the first colon as the param, so
            // "EcClassUpdate4JdAction:jd_class_update,10" passes "jd_class_update,10". A task with
            // no colon gets an empty param.
            String[] cp = tasks[i].split(":", 2);
            t.append(i > 0 ? "," : "").append("{id:").append(i + 1).append(",platform:'jd',classname:'")
                    .append(cp[0].contains(".") ? cp[0] : ACTION + cp[0]).append("',param:'").append(cp.length > 1 ? cp[1] : "").append("'}");
            rows.insert(0, "{subsort:" + (i + 1) + ",valid:true,task:{$ref:'pmm_inittask',id:" + (i + 1)
                    + "}},{subsort:99,valid:false,task:{$ref:'pmm_inittask',id:" + (i + 1) + "}},");
        }
        // substring drops the trailing comma left by the last prepended pair. The data adds admit
        // 200 with openstatus 1, a preset ES config and sync trigger, and three mall goods, two of
        // which share number G1 with different createtime. Status rows 411 and 413 are added, and
        // a pur-route insert pairs config 100 with 9100001, the isc_database_link id read in the
        // full run.
        load("{data:{pmm_inittask:[" + t + "],pmm_initconfig:[{id:100,sourcename:'jd',platform:'jd',entryentity:[" + rows.substring(0, rows.length() - 1)
                + "]}],pmm_ecadmit:[{id:200,openstatus:'1'}],pbd_esconfig:[{id:301,indexkey:'k',ispreset:'1'}],"
                + "pbd_data_sync_trigger:[{id:311,ispreset:'1'}],pbd_mallgoods:[{id:401,number:'G1',source:'jd',createtime:'2024-02-01'},"
                + "{id:402,number:'G1',source:'jd',createtime:'2024-01-01'},{id:403,number:'G3',source:'jd'}],pbd_mallgoods_status:["
                + "{id:411,mallgoods:{$ref:'pbd_mallgoods',id:401},mallstatus:'0'},{id:413,mallgoods:{$ref:'pbd_mallgoods',id:403},mallstatus:'2'}]},"
                + "sql:{pur:['INSERT INTO t_mal_initconfig VALUES (100, 9100001)']}}");
        // Imports the ISC schema archive after the data above is in place, so every scenario
        // starts from the same ISC setup.
        call("PmmEcIscSchemaManageService", "updateEcIscSchema", "/kd/scm/pmm/jd/ISC/jd_isc_schema.zip");
    }

    private static void run() {
        call("PmmEcInitializeService", "doEcInitialize", ARGS);
    }

    private static DynamicObject result() {
        // Every scenario expects exactly one result record per run, so a second record fails here.
        List<DynamicObject> results = all("pmm_initresult");
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static long count(String route, String table) {
        // try-with-resources closes the DataSet after reading the single count row.
        try (DataSet ds = DB.queryDataSet("t", new DBRoute(route), "select count(*) n from " + table, null)) {
            return ds.next().getLong("n");
        }
    }

    private static long ops(String entity, String opKey) {
        // Counts $operation records whose entity and opkey both match, i.e. how many times an
        // operation ran.
        return all("$operation").stream().filter(o -> entity.equals(o.getString("entity")) && opKey.equals(o.getString("opkey"))).count();
    }

    // all 16 actions, in subsort order (rows listed in reverse), invalid rows skipped
    @Test
    public void initializationRunsEveryConfiguredAction() {
        // Params name resource files, or a file name followed by a comma and a number, passed on
        // as one string.
        config("CreateEcInitResultAction", "EcAdmitDataUpdateAction", "EcIscDBLinkDataUpdateAction", "EcApiGroupEnableAction",
                "EcAddressImportAction:jd_address.zip", "EcAddressRelationImportAction:jd_address_relation.zip",
                "EcBdAddressImport4JdAction:jd_bd_address.zip", "EcClassStandardSqlExecuteAction:jd_class_standard.sql",
                "EcGoodsBrandCodeRuleCreateAction:jd_brand_coderule.sql", "EcClassExcelImportAction:3",
                "EcClassUpdate4JdAction:jd_class_update,10", "EcDtsDataSyncConfigPresetAction", "EcGoodsEsInitAction",
                "EcGoodsUpdateAction:jd_goods_update,10", "EcGoodsSyncFullTextAction", "EcAdmitOpenStatusUpdateAction");
        run();
        DynamicObject result = result();
        // Progress 100 and status 2 mean every task finished. Sixteen entries, one per valid task,
        // show the sixteen invalid subsort-99 rows created no entries.
        assertEquals(100, result.getInt("progress"));
        assertEquals("2", result.getString("status"));
        assertEquals(16, result.getDynamicObjectCollection("entryentity").size());
        result.getDynamicObjectCollection("entryentity").forEach(r -> assertEquals("2", r.getString("substatus")));
        DynamicObject admit = get("pmm_ecadmit", 200);
        assertEquals("2", admit.getString("openstatus"));
        // The admit record now holds the clientId from ARGS and a non-empty token.
        assertEquals("cid", admit.getString("client_id"));
        assertFalse(admit.getDynamicObjectCollection("entryentity").get(0).getString("token").isEmpty());
        assertEquals("cid", get("isc_database_link", 9100001).getString("appid"));
        assertEquals("1", get("isc_apic_group_member", 9100004).getString("enable"));
        // Row counts check that each import and SQL action wrote into its own route and table.
        assertEquals(4, count("pur", "t_mal_ecaddress"));
        assertEquals(4, count("pur", "t_mal_ecaddressrelation"));
        assertEquals(4, count("basedata", "t_bd_admindivision"));
        assertEquals(1, count("basedata", "t_mdr_goodsclassstandard"));
        assertEquals(1, count("basedata", "t_cr_coderule"));
        assertEquals("1", all("bos_importlog").get(0).getString("importstatus"));
        assertEquals("Complete", all("$serviceflow").get(0).getString("state"));
        // Two data sync configs, plus one initmapping run on the ES config and one enable run on
        // the trigger.
        assertEquals(2, all("data_sync_config").size());
        assertEquals(1, ops("pbd_esconfig", "initmapping"));
        assertEquals(1, ops("pbd_data_sync_trigger", "enable"));
        // Status 411 moves from 0 to 1 and is indexed in full text. Of three seeded goods and two
        // status rows, one of each remains.
        assertEquals("1", get("pbd_mallgoods_status", 411).getString("mallstatus"));
        assertEquals(411L, all("$fulltext").get(0).getLong("docid"));
        assertEquals(1, all("pbd_mallgoods").size());
        assertEquals(1, all("pbd_mallgoods_status").size());
    }

    private static void failingConfig() {
        // The third task names missing.sql, so the run fails there and never reaches the last
        // task.
        config("CreateEcInitResultAction", "EcAdmitDataUpdateAction", "EcClassStandardSqlExecuteAction:missing.sql",
                "EcAdmitOpenStatusUpdateAction");
        run();
        DynamicObject result = result();
        assertEquals("3", result.getString("status"));
        DynamicObject failed = result.getDynamicObjectCollection("entryentity").get(2);
        assertEquals("3", failed.getString("substatus"));
        // The failed entry's detail names the SQL method that raised the error.
        assertTrue(failed.getString("detail").contains("excuteSqlFileByFilePath"));
        // The task after the failure stays at 0, not started, and the admit record ends at 5.
        assertEquals("0", result.getDynamicObjectCollection("entryentity").get(3).getString("substatus"));
        assertEquals("5", get("pmm_ecadmit", 200).getString("openstatus"));
    }

    // the failed task leaves the result failed; once mended, the retry runs only the remaining tasks
    @Test
    public void retryRunsFromTheFailedTask() {
        failingConfig();
        DynamicObject task = get("pmm_inittask", 3);
        // Mends task 3 by pointing it at the real script and saving it straight to the store.
        task.set("param", "jd_class_standard.sql");
        MemoryStore.save(task);
        // The retry finishes the run: status 2, progress 100, the class standard row inserted and
        // admit open. The admit record shows two saves in total across both runs.
        call("PmmEcInitializeService", "retryEcInitialize", result().getLong("id"));
        assertEquals("2", result().getString("status"));
        assertEquals(100, result().getInt("progress"));
        assertEquals(1, count("basedata", "t_mdr_goodsclassstandard"));
        assertEquals("2", get("pmm_ecadmit", 200).getString("openstatus"));
        assertEquals(2, ops("pmm_ecadmit", "save"));
    }

    // the failed task is marked done by hand and the rest runs
    @Test
    public void retrySkipsTheFailedTask() {
        failingConfig();
        // Skipping marks task 3 done by hand without running its SQL. The class standard table
        // stays empty, while the later task still opens the admit record.
        call("PmmEcInitializeService", "retryBySkipCurrFailedTask", result().getLong("id"));
        DynamicObject result = result();
        assertEquals("2", result.getString("status"));
        assertEquals("手工标过", result.getDynamicObjectCollection("entryentity").get(2).getString("detail"));
        assertEquals(0, count("basedata", "t_mdr_goodsclassstandard"));
        assertEquals("2", get("pmm_ecadmit", 200).getString("openstatus"));

        // the skipped task was the last one: nothing is left to run
        MemoryStore.reset();
        // Here the failing task is last, so after skipping it no task remains to run.
        config("CreateEcInitResultAction", "EcClassStandardSqlExecuteAction:missing.sql");
        run();
        call("PmmEcInitializeService", "retryBySkipCurrFailedTask", result().getLong("id"));
        // Even with nothing left to run, the skip retry completes the result with status 2.
        assertEquals("2", result().getString("status"));
    }

    // engine: an action that cannot be created, the manual stop flag, a second start refused by the mutex
    @Test
    public void engineStopsOnBadActionStopFlagAndMutex() {
        // The unknown class contains a dot and so gets no prefix. Its entry detail names the
        // class, and the run ends with admit at 5.
        config("CreateEcInitResultAction", "kd.nope.MissingAction", "EcAdmitOpenStatusUpdateAction");
        run();
        assertTrue(result().getDynamicObjectCollection("entryentity").get(1).getString("detail").contains("kd.nope.MissingAction"));
        assertEquals("5", get("pmm_ecadmit", 200).getString("openstatus"));

        MemoryStore.reset();
        config("CreateEcInitResultAction", "EcAdmitOpenStatusUpdateAction");
        // The suspend flag lives in the scm app cache under the tenant id followed by
        // _isSuspending.
        String key = RequestContext.get().getTenantId() + "_isSuspending";
        AppCache.get("scm").put(key, "true");
        // With the flag set, run creates no result, sets admit to 5 and removes the flag.
        run();
        assertTrue(all("pmm_initresult").isEmpty());
        assertEquals("5", get("pmm_ecadmit", 200).getString("openstatus"));
        assertNull(AppCache.get("scm").get(key, String.class));

        // Holding the open mutex on admit 200 makes run throw before any result exists. Once the
        // lock is released, a run succeeds.
        assertTrue(MutexHelper.require("pmm_ecadmit", 200L, "open", new StringBuilder()));
        assertThrows(KDBizException.class, EcInitializeTest::run);
        assertTrue(all("pmm_initresult").isEmpty());
        MutexHelper.release("pmm_ecadmit", "open", "200");
        run();
        assertEquals("2", get("pmm_ecadmit", 200).getString("openstatus"));
    }

    // line batches joined by line breaks; -1 = all at once
    @Test
    public void sqlImportRunsInLineBatches() {
        // All calls run split.sql or its zip on the pur route. A batch size of 2 lines throws,
        // while -1 runs all at once and leaves 2 rows. The zip runs with 3 but throws with 1.
        // After the zip and a plain file execution, the table holds 6 rows.
        SqlImportServiceImpl importer = new SqlImportServiceImpl();
        DBRoute pur = new DBRoute("pur");
        assertThrows(KDBizException.class, () -> importer.batchExcuteSqlFileByFilePath(2, "/sqlimport/split.sql", pur));
        assertTrue(importer.batchExcuteSqlFileByFilePath(-1, "/sqlimport/split.sql", pur));
        assertEquals(2, count("pur", "t_batch"));
        assertTrue(importer.batchExcuteSqlFileByZipFile(3, "/sqlimport/split.zip", pur));
        assertThrows(KDBizException.class, () -> importer.batchExcuteSqlFileByZipFile(1, "/sqlimport/split.zip", pur));
        assertTrue(importer.excuteSqlFileByFilePath("/sqlimport/split.sql", pur));
        assertEquals(6, count("pur", "t_batch"));
    }
}
