/*
 * Sets mallstatus to "1" on the status records of every mall goods record whose source equals the
 * run's platform, saves them and pushes them to the full-text index. doExecute marks the subtask
 * as doing, runs syncFullText, then records overall progress 5 and subtask success. syncFullText
 * collects goods ids in chunks of at most 100000 and passes each chunk to doSyncFullText. That
 * method loads the matching status rows, saves them in batches of 10000 and batch-syncs their ids.
 */
package kd.scm.pmm.service.ecinit.action;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.fulltext.utils.PbdMalElasticSearchUtils;
import kd.scm.pmm.common.ecinit.entity.EcInitializeArgs;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;

/**
 * 电商商品同步全文检索
 **/
@Deprecated
public class EcGoodsSyncFullTextAction extends AbstractEcInitializeAction {
    private static final Log log = LogFactory.getLog(EcGoodsSyncFullTextAction.class);
    private static final String SELECTORS = "id,number,source";
    /**
     * Number of status rows written per save call.
     */
    private static final int MAX_SAVE_LEN = 10000;
    /**
     * Number of goods ids passed to one load, which keeps each "in" filter bounded.
     */
    private static final int MAX_LOAD_LEN = 100000;


    @Override
    public void doExecute() {
        log.info("EcGoodsSyncFullTextAction.doExecute:电商商品同步全文检索开始");
        EcInitializeArgs args = super.getContext().getInputArgs();
        EcInitResult ecInitResult = super.getResultManager().getEcInitResult();

        // 记录开始事件
        ecInitResult.upateEcInitResultDetail(super.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());

        // 全文检索同步
        this.syncFullText(args.getPlatform());

        // 记录结束事件
        ecInitResult.upateEcInitResult(5, TaskStatusEnum.TASK_DOING.getValue());
        // There is no exception handling here, so if syncing throws, success is never recorded.
        ecInitResult.upateEcInitResultDetail(super.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
        log.info("EcGoodsSyncFullTextAction.doExecute:电商商品同步全文检索结束");
    }

    /**
     * 同步全文检索
     */
    private void syncFullText(String platform) {

        // 读取商城商品
        DynamicObjectCollection queryMal = QueryServiceHelper.query("pbd_mallgoods", SELECTORS, new QFilter[]{new QFilter("source", "=", platform)});

        // Capacity is capped at one chunk, because the list is cleared and reused rather than
        // grown.
        List<Long> idList = new ArrayList<>(Math.min(queryMal.size(), MAX_LOAD_LEN));
        // 处理同步
        if (!queryMal.isEmpty()) {
            for (DynamicObject dynObj : queryMal) {
                idList.add(dynObj.getLong("id"));
                // For 250000 goods this sends chunks of 100000 and 100000, and the loop at 68
                // flushes the last 50000.
                if (idList.size() == MAX_LOAD_LEN) {
                    doSyncFullText(idList);
                    idList.clear();
                }
            }
            if (!idList.isEmpty()) {
                doSyncFullText(idList);
            }
        }
    }


    /**
     * 处理同步全文检索
     */
    private void doSyncFullText(List<Long> idList) {
        // 读取商城商品状态
		DynamicObject[] loadGoods = BusinessDataServiceHelper.load("pbd_mallgoods_status", "id,number,source,mallstatus", new QFilter[]{new QFilter("mallgoods", "in", idList)});

        // 需要同步的商品状态ID
        List<Long> statusList = new ArrayList<>(loadGoods.length);
        // 修改状态
        List<DynamicObject> splitDynamicObjectList = new ArrayList<>(MAX_SAVE_LEN);
        for (DynamicObject dynObj : loadGoods) {
            dynObj.set("mallstatus", "1");
            splitDynamicObjectList.add(dynObj);
            if (splitDynamicObjectList.size() == MAX_SAVE_LEN) {
                // The batch is exactly MAX_SAVE_LEN long here, so the array is filled with no
                // empty slots.
                SaveServiceHelper.save(splitDynamicObjectList.toArray(new DynamicObject[MAX_SAVE_LEN]));
                splitDynamicObjectList.clear();
            }
            // Ids are kept for every loaded row, so statusList covers all batches, not just the
            // last one.
            statusList.add(dynObj.getLong("id"));
        }
        if (!splitDynamicObjectList.isEmpty()) {
            SaveServiceHelper.save(splitDynamicObjectList.toArray(new DynamicObject[splitDynamicObjectList.size()]));
        }

        // 同步全文检索
        if (statusList.size() > 0) {
            // Runs once, after all saves, so the index receives the updated status rows.
            PbdMalElasticSearchUtils.MalGoodsBatchSync("pbd_mallgoods_status", statusList);
        }
    }
}
