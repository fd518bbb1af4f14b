/*
 * Prepares full-text search indexes for mall goods and then restarts the preset data-sync
 * triggers. It reads every preset pbd_esconfig record, enables them all and runs initmapping on
 * them. If that mapping step fails after returning a result, it finds every index key with a
 * config missing from the success list, deletes those indexes and maps them again. It then
 * disables and re-enables the preset pbd_data_sync_trigger records other than an excluded id.
 * doExecute wraps this work in progress updates on the shared EcInitResult.
 */
package kd.scm.pmm.service.ecinit.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;

/**
 * 初始化全文检索
 **/
public class EcGoodsEsInitAction extends AbstractEcInitializeAction {
    private static final Log log = LogFactory.getLog(EcGoodsEsInitAction.class);

    @Override
    public void doExecute() {
        log.info("EcGoodsEsInitAction.doExecute:全文检索初始化开始");
        EcInitResult ecInitResult = super.getResultManager().getEcInitResult();

        // 记录开始事件
        ecInitResult.upateEcInitResultDetail(super.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());

        // 初始化Es
        this.initEs();

        // 记录结束事件
        ecInitResult.upateEcInitResult(5, TaskStatusEnum.TASK_DOING.getValue());
        // The subtask is marked successful only after initEs returns; an exception from initEs
        // propagates out of doExecute before this line, so the detail stays in the doing state.
        ecInitResult.upateEcInitResultDetail(super.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());
        log.info("EcGoodsEsInitAction.doExecute:电商商品同步全文检索结束");
    }

    /**
     * 初始化商品Es索引
     */
    private void initEs() {


        // 读取系统预制的索引
        Map<Object, String> id2indexKeyListMap = new HashMap<>();
        // The map is keyed by config id, so several configs may map to the same index key; the
        // keys become the id arrays passed to each operation.
        try (DataSet configDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pbd_esconfig", "id,indexkey", new QFilter[]{new QFilter("ispreset", "=", "1")}, null)) {
            for (Row row : configDs) {
                id2indexKeyListMap.put(row.get("id"), row.getString("indexkey"));
            }
        }

        // 对全部索引调用: 启用 -> 初始化映射
        OperateOption option = OperateOption.create();
        // This single option object carries ishasright=true and isStrict=false into every enable,
        // initmapping, delindex and disable call below.
        option.setVariableValue("ishasright",String.valueOf(true));
        option.setVariableValue( "isStrict",String.valueOf(false));
        OperationServiceHelper.executeOperate("enable","pbd_esconfig", id2indexKeyListMap.keySet().toArray(),option);

        // Declared outside the try so the catch can tell a failed result (non-null, check threw)
        // from a call that threw before returning (still null, rethrown as is).
        OperationResult initIndexOpResult = null;
        try {
            // 尝试初始化
            initIndexOpResult = OperationServiceHelper.executeOperate("initmapping","pbd_esconfig", id2indexKeyListMap.keySet().toArray(),option);
            CommonUtil.check(initIndexOpResult);
        } catch (Exception e) {
            if (initIndexOpResult != null) {
                Map<String, List<Object>> indexKey2ConfigIdListMap = new HashMap<>(id2indexKeyListMap.size());
                // 需要重新初始化的索引key
                Set<String> needReInitIndexKeySet = new HashSet<>();
                // An index key is re-initialised when any of its configs is missing from the
                // success list. For example, configs A and B both use key k, and only A succeeded:
                // k goes into the set, and A and B are both deleted and mapped again.
                for (Map.Entry<Object, String> entry : id2indexKeyListMap.entrySet()) {
                    List<Object> configIdList = indexKey2ConfigIdListMap.getOrDefault(entry.getValue(), new ArrayList<>());
                    configIdList.add(entry.getKey());
                    indexKey2ConfigIdListMap.put(entry.getValue(), configIdList);
                    if (!initIndexOpResult.getSuccessPkIds().contains(entry.getKey())) {
                        needReInitIndexKeySet.add(entry.getValue());
                    }
                }
                // 汇总所有需要重新初始化Index的配置
                List<Object> needReInitIndexIdList = new ArrayList<>(id2indexKeyListMap.size());
                for (Map.Entry<String, List<Object>> entry : indexKey2ConfigIdListMap.entrySet()) {
                    if (needReInitIndexKeySet.contains(entry.getKey())) {
                        needReInitIndexIdList.addAll(entry.getValue());
                    }
                }
                log.info("发现异常索引标识：" + needReInitIndexKeySet);
                log.info("执行删除索引：" + needReInitIndexIdList);
                // Deleting comes first so that initmapping rebuilds the failed indexes from an
                // empty state; configs whose key fully succeeded are left untouched.
                OperationResult delOpResult = OperationServiceHelper.executeOperate("delindex", "pbd_esconfig", needReInitIndexIdList.toArray(), option);
                CommonUtil.check(delOpResult);
                log.info("执行索引初始化：" + needReInitIndexIdList);
                initIndexOpResult = OperationServiceHelper.executeOperate("initmapping", "pbd_esconfig", needReInitIndexIdList.toArray(), option);
                // The second mapping pass gets no further retry; a failure reported here leaves
                // this step.
                CommonUtil.check(initIndexOpResult);
            } else {
                throw e;
            }
        }


        // 重新启用全部预制器
        List<Object> triggerIds = new ArrayList<>(16);
        // Only preset triggers are reloaded, excluding the listed id.
        QFilter filter = new QFilter("ispreset", "=", "1").and( "id", "not in", Arrays.asList(1615980237177370624L, 1615980237177370624L, 1615980237177370624L));
		try (DataSet configDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pbd_data_sync_trigger", "id", new QFilter[]{filter}, null)) {
            for (Row row : configDs) {
                triggerIds.add(row.get("id"));
            }
        }
        // Every trigger is disabled and then enabled so each one restarts. Only the enable result
        // is passed to check.
        OperationServiceHelper.executeOperate("disable","pbd_data_sync_trigger", triggerIds.toArray(),option);
        OperationResult triggerEnableResult = OperationServiceHelper.executeOperate("enable","pbd_data_sync_trigger", triggerIds.toArray(), option);
        CommonUtil.check(triggerEnableResult);
    }
}
