/*
 * Handles the business event fired when a supplier change record takes effect, and resyncs the
 * full-text index for goods belonging to the affected suppliers. Event business keys become
 * change-record IDs. These are loaded to reach the underlying supplier IDs, which are used to find
 * matching pmm_prodmanage goods, and the goods IDs are batch-synced through
 * PbdMalElasticSearchUtils. All of this happens only when MalOrderUtil.getDefaultMalVersion() is
 * true. Events that are not EntityEvent instances are acknowledged without work.
 */
package kd.scm.pmm.service.event;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.fulltext.utils.PbdMalElasticSearchUtils;
import kd.scm.common.util.MalOrderUtil;

/**
 * 供应商变更表单表单单据生效，修改商品基础数据表事务性插件: srm_supchange  -->   pmm_prodmanage
 * 更新商品全文插件
 *      原单据：bd_supplier
 */
public class PmmSrmSupplierChangeUpdateFullTextPlugin implements IEventServicePlugin {


    private static final Log logger = LogFactory.getLog(PmmSrmSupplierChangeUpdateFullTextPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        logger.info("srm_supchange.chgeffect.executePlugin start");
        // Logged before the type check so every event, handled or not, leaves a trace.
        logger.info("EntityEventNumber:"+evt.getEventNumber()+", EntityEventId"+evt.getEventId());

        EntityEvent entityEvent = null;
        if (evt instanceof EntityEvent) {
            entityEvent = (EntityEvent) evt;
        }

        if (entityEvent == null) {
            logger.info("srm_supchange.chgeffect.executePlugin: evt == null");
            // The event ID is returned on every path, including this skip path.
            return evt.getEventId();
        }

        List<Long> pkIds = new ArrayList<>(entityEvent.getBusinesskeys().size());
        for (String businesskey : entityEvent.getBusinesskeys()) {
            // Each key must be a numeric string; otherwise Long.valueOf throws
            // NumberFormatException, which leaves handleEvent.
            pkIds.add(Long.valueOf(businesskey));
        }

        updateProdFullText(pkIds);
        return evt.getEventId();
    }

    /**
     * 更新商城商品中的内容
     * @param pkIds
     */
    private void updateProdFullText(List<Long> pkIds) {

        //仅新版商城同步商品全文
        if (MalOrderUtil.getDefaultMalVersion()) {
            // Loads only id and supplier, which are enough to walk to the supplier ID below.
            DynamicObject[] srmSupChangeArray = BusinessDataServiceHelper.load("srm_supchange", "id,supplier",
                    new QFilter[] {new QFilter("id", "in", pkIds)});
            List<Long> supplierPkIds = new ArrayList<>(srmSupChangeArray.length);
            for (DynamicObject dynamicObject : srmSupChangeArray) {
                // Follows supplier and then its own supplier field; a change record lacking either
                // reference throws NullPointerException here.
                supplierPkIds.add(dynamicObject.getDynamicObject("supplier").getDynamicObject("supplier").getLong("id"));
            }

            // Several change records for the same supplier add duplicate IDs, which the IN filter
            // tolerates.
            DynamicObjectCollection pmmProdManageArray = QueryServiceHelper.query("pmm_prodmanage", "id,supplier",  new QFilter[]{ new  QFilter("supplier", "in", supplierPkIds)});

            logger.info("商城版本参数为新版本，同步商品基础资料数据。");
            //更新或者插入商品全文资料
            List<Long> goodsIds = new ArrayList<>(pmmProdManageArray.size());
            for (DynamicObject dyo : pmmProdManageArray) {
                goodsIds.add(dyo.getLong("id"));
            }
            // The sync is skipped when no goods match, so an empty list is never passed on.
            if (!goodsIds.isEmpty()) {
                PbdMalElasticSearchUtils.MalGoodsBatchSync("pmm_prodmanage", goodsIds);
            }
        }
        logger.info("srm_supchange.chgeffect.executePlugin end");

    }

}
