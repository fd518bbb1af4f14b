/*
 * Presets full-text search data sync settings during e-commerce initialization. The subtask is
 * first marked as running. A fulltext sync address for the default region is then found or
 * created, and its region is passed to two builders. Each builder adds a pursearch sync config
 * only when none exists with the same mapping rule: one for pbd_goods with pur_selfmal_es, one for
 * pbd_mallgoods with pur_mal_es. Reruns therefore add no duplicate records. The region must be
 * resolved before either config is built.
 */
package kd.scm.pmm.service.ecinit.action;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pmm.common.enums.TaskStatusEnum;
import kd.scm.pmm.service.ecinit.AbstractEcInitializeAction;
import kd.scm.pmm.service.ecinit.EcInitResult;

/**
 * @Description 全文检索配置
 **/
public class EcDtsDataSyncConfigPresetAction extends AbstractEcInitializeAction {

    private static final Log log = LogFactory.getLog(EcDtsDataSyncConfigPresetAction.class);
    private static final String DATASYNCADDRESS = "datasyncaddress";
    private static final String DATA_SYNC_CONFIG = "data_sync_config";
    private static final String DEFUALT_REGION_VALUE = "pur";
    private static final String DESTINATIONTYPE_VALUE = "fulltext";
    private static final String DESTINATIONTYPE = "destinationtype";
    private static final String REGION = "region";
    private static final String MAPPINGRULE = "mappingrule";
    private static final String PUR_SELFMAL_ES = "pur_selfmal_es";
    private static final String PUR_MAL_ES="pur_mal_es"; //平台商品索引规则
    private static final String BUSINESSTYPE = "businesstype";

    @Override
    public void doExecute() {
        log.info("EcDtsDataSyncConfigPresetAction.doExecute:数据同步配置项预置开始");

        // The result object is shared with the result manager, so status updates made here are
        // visible beyond this action.
        EcInitResult ecInitResult = this.getResultManager().getEcInitResult();
        // 任务开始执行，对结果信息进行更新，防止执行任务途中终止
        ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_DOING.getValue());

        // 创建数据同步地址赋值
        String region = this.createDataSyncAddrIfNotExisit();

        // 创建数据同步配置
        this.createPbdGoodsConfig(region);
        // Both configs receive the same region, so they point at one sync address.
        this.createPbdMalGoodsConfig(region);
        // 任务完成后，更新子任务执行结果
        ecInitResult.upateEcInitResult(3, TaskStatusEnum.TASK_DOING.getValue());
        // Success is recorded only if every earlier step returns without throwing.
        ecInitResult.upateEcInitResultDetail(this.getSubTaskId(), TaskStatusEnum.TASK_SUCCESS.getValue());

        log.info("EcDtsDataSyncConfigPresetAction.doExecute:数据同步配置项预置结束");
    }

    /**
     * 如果不存在数据同步地址则创建并返回本次创建的region值
     * @return region
     */
    private String createDataSyncAddrIfNotExisit() {
        // The filter pins both the destination type and the region. An address of another region
        // never matches, and in that case a new one is created.
        QFilter filter = new QFilter(DESTINATIONTYPE, "=", DESTINATIONTYPE_VALUE)
                .and(new QFilter(REGION, "=", DEFUALT_REGION_VALUE));
        if (!QueryServiceHelper.exists(DATASYNCADDRESS, new QFilter[] { filter })) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(DATASYNCADDRESS);
            obj.set(DESTINATIONTYPE, DESTINATIONTYPE_VALUE);
            obj.set(REGION, DEFUALT_REGION_VALUE);
            obj.set("addressproperties", " ");
            // The address is saved directly, while the configs below go through the save
            // operation.
            SaveServiceHelper.save(new DynamicObject[] { obj });
            return DEFUALT_REGION_VALUE;
        } else {
            // 已存在数据同步地址,获取地址
            DynamicObject dyo = QueryServiceHelper.queryOne(DATASYNCADDRESS, "id," + REGION, new QFilter[] { filter });
            // Because the filter fixes the region, the value read here is always the default
            // region, just as in the create branch.
            return dyo.getString(REGION);
        }
    }

    /**
     * 创建pbd_goods商品配置
     * @param region
     */
    private void createPbdGoodsConfig(String region) {
        // The existence check looks only at the mapping rule and business type. A matching config
        // with another region or entity therefore still stops creation.
        QFilter filter = new QFilter(MAPPINGRULE, "=", PUR_SELFMAL_ES)
                .and(new QFilter(BUSINESSTYPE, "=", "pursearch"));
        if (!QueryServiceHelper.exists(DATA_SYNC_CONFIG, new QFilter[] { filter })) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(DATA_SYNC_CONFIG);
            obj.set(BUSINESSTYPE, "pursearch");
            obj.set(DESTINATIONTYPE, DESTINATIONTYPE_VALUE);
            obj.set(REGION, region);
            obj.set("entitynumber", "pbd_goods");
            obj.set("entityfields",
                    ",id,number,model,mallstatus,thumbnail,source,supplier,category,shopprice,brand,");
            obj.set(MAPPINGRULE, PUR_SELFMAL_ES);
            obj.set("enable", "1");
            // Saving through the "save" operation with the action's operate option applies that
            // operation's processing, unlike the direct save of the address.
            this.doOperationByDataEntities(DATA_SYNC_CONFIG, "save", new DynamicObject[] { obj },
                    this.getOperateOption());
        }
    }

    /**
     * 创建pbd_mall商品配置
     * @param region
     */
    private void createPbdMalGoodsConfig(String region) {
        // This check works the same way as the one for pbd_goods, but keys on the platform-goods
        // mapping rule.
        QFilter filter = new QFilter(MAPPINGRULE, "=", PUR_MAL_ES)
                .and(new QFilter(BUSINESSTYPE, "=", "pursearch"));
        if (!QueryServiceHelper.exists(DATA_SYNC_CONFIG, new QFilter[] { filter })) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(DATA_SYNC_CONFIG);
            obj.set(BUSINESSTYPE, "pursearch");
            obj.set(DESTINATIONTYPE, DESTINATIONTYPE_VALUE);
            obj.set(REGION, region);
            obj.set("entitynumber", "pbd_mallgoods");
            obj.set("entityfields", ",id,number,name,group,model,brandid,source,mainpic,");
            obj.set(MAPPINGRULE, PUR_MAL_ES);
            obj.set("enable", "1");
            this.doOperationByDataEntities(DATA_SYNC_CONFIG, "save", new DynamicObject[] { obj },
                    this.getOperateOption());
        }
    }
}
