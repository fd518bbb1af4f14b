/*
 * Handles a supplier-disable entity event by taking the supplier's goods off the shelf in the
 * product pool. handleEvent turns the event's business keys into supplier ids and hands them to
 * soldOutGoods. soldOutGoods queries pmm_prodmanage for protocol entries whose pool item is sold
 * or unsold, collects those pool ids and runs the download operation on pmm_prodpool in one batch.
 * Results are only logged, and both return paths give back the event id.
 */
package kd.scm.pmm.service.event;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * 供应商停用，在架商品下架插件：supplier
 */
public class PmmSupplierDisableSoldOutGoodsPlugin implements IEventServicePlugin {


    private static final Log logger = LogFactory.getLog(PmmSupplierDisableSoldOutGoodsPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        logger.info("bd_supplier.disable.soldOutGoodsPlugin start");
        logger.info("EntityEventNumber:"+evt.getEventNumber()+", EntityEventId"+evt.getEventId());

        EntityEvent entityEvent = null;
        if (evt instanceof EntityEvent) {
            entityEvent = (EntityEvent) evt;
        }

        // Any event that is not an EntityEvent is logged and acknowledged with its id, without
        // touching goods.
        if (entityEvent == null) {
            logger.info("bd_supplier.disable.soldOutGoodsPlugin: evt == null");
            return evt.getEventId();
        }

        List<Long> pkIds = new ArrayList<>(entityEvent.getBusinesskeys().size());
        // Each key is parsed as a long. A non-numeric key throws NumberFormatException and stops
        // the handler before any goods are processed.
        for (String businessKey : entityEvent.getBusinesskeys()) {
            pkIds.add(Long.valueOf(businessKey));
        }

        soldOutGoods(pkIds);
        return evt.getEventId();
    }

    /**
     * 下架供应商的商品池商品
     * @param pkIds
     */
    private void soldOutGoods(List<Long> pkIds) {

            QFilter qFilter = new QFilter("supplier", "in", pkIds);
            // Pool lines in any mall status other than sold or unsold are left untouched.
            qFilter.and(new QFilter("protocolentry.prodpool.mallstatus", "=", MallStatusEnum.UNSOLD.getVal())
                    .or("protocolentry.prodpool.mallstatus", "=", MallStatusEnum.SOLD.getVal()));
            // The entry-level field is aliased as prodpool, so each matching protocol entry yields
            // one row and one pool id. The resulting list is not de-duplicated.
            DynamicObjectCollection pmmProdManageArray = QueryServiceHelper.query("pmm_prodmanage", "id,protocolentry.prodpool prodpool",  qFilter.toArray());


            List<Long> prodPools = new ArrayList<>(pmmProdManageArray.size());
            for (DynamicObject dyo : pmmProdManageArray) {
                prodPools.add(dyo.getLong("prodpool"));
            }
            logger.info("该供应商下的商品池数量："+prodPools.size());
            // With nothing to take down, the method returns before the operation, and the closing
            // "end" log line is skipped.
            if (prodPools.isEmpty()) {
                return;
            }

            OperateOption option = OperateOption.create();
            option.setVariableValue("isStrict", String.valueOf(false));
            option.setVariableValue("ishasright", String.valueOf(true));

            OperationResult operationResult =  OperationServiceHelper.executeOperate("download", "pmm_prodpool", prodPools.toArray(), option);
            // A failed result does not throw: error and validation messages are concatenated and
            // logged.
            if (operationResult.isSuccess()) {
                logger.info("供应商下所有商品下架成功"+operationResult.getSuccessPkIds());
            } else {
                StringBuilder message = new StringBuilder();
                for (IOperateInfo operateInfo : operationResult.getAllErrorOrValidateInfo()) {
                    message.append(operateInfo.getMessage());
                }
                logger.info("供应商下所有商品下架失败"+message);
            }

        logger.info("bd_supplier.disable.soldOutGoodsPlugin end");
    }

}
