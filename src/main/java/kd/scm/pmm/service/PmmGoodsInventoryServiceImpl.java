/*
 * Offers goods inventory operations as a service: query, lock, cancel lock, confirm lock, add
 * available quantity and modify available quantity. Every method looks up GoodsInventoryService
 * from PmmBusinessServiceFactory on each call and returns its result unchanged, so the rules on
 * lockid, overselling and negative quantities are enforced in that service. The class holds no
 * fields and shares no state between calls.
 */
package kd.scm.pmm.service;

import java.util.List;

import kd.scm.malcore.domain.GoodsInventory;
import kd.scm.malcore.domain.GoodsInventoryHandleParam;
import kd.scm.malcore.domain.GoodsInventoryHandleResult;
import kd.scm.malcore.domain.GoodsInventoryHandleSku;
import kd.scm.pmm.business.service.GoodsInventoryService;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;

/**
 * @description 供应链-商品库存查询服务 微服务实现
 */
public class PmmGoodsInventoryServiceImpl implements IPmmGoodsInventoryService {

    /**
     * 【查询】商品提供【查询服务】接口给外部，支持SPU和SKU两种入参格式。支持多SPU/SKU 批量查询
     *
     * @param skuList 商品查询
     * @return 商品的库存列表
     */
    @Override
    public List<GoodsInventory> queryGoodsInventory(List<GoodsInventoryHandleSku> skuList) {

        // The service is fetched on each call rather than cached in a field, so each request
        // resolves it through the factory.
        GoodsInventoryService service = PmmBusinessServiceFactory.serviceOf(GoodsInventoryService.class);
        return  service.queryGoodsInventory(skuList);
    }

    /**
     * 【锁库】 SPU/SKU锁库存，同一笔订单的商品，入参lockid必须一致，
     * 否则因为原单据已锁库时根据lockid可查询到相关联的商品，
     * 已锁库的商品不可重复锁库), 如果lockquantity可用库存不足是否超卖以入参字段"isoversold"为准
     *
     * @param goodsInventoryHandleParam 商品库存参数
     * @return 锁库存结果
     */
    @Override
    public GoodsInventoryHandleResult addGoodsLockInventoryQty(GoodsInventoryHandleParam goodsInventoryHandleParam) {

        GoodsInventoryService service = PmmBusinessServiceFactory.serviceOf(GoodsInventoryService.class);
        // The lock, cancel and confirm calls all take the same GoodsInventoryHandleParam type, so
        // one parameter object describes the lock through its whole cycle.
        return service.addGoodsLockInventoryQty(goodsInventoryHandleParam);
    }

    /**
     * 【锁库】 【取消】 SPU/SKU取消锁库存
     *
     * @param goodsInventoryHandleParam 商品库存参数
     * @return 锁库存结果
     */
    @Override
    public GoodsInventoryHandleResult cancelGoodsLockInventoryQty(GoodsInventoryHandleParam goodsInventoryHandleParam) {
        GoodsInventoryService service = PmmBusinessServiceFactory.serviceOf(GoodsInventoryService.class);
        // Cancelling goes through the same factory lookup, and the result type matches the lock
        // call.
        return service.cancelGoodsLockInventoryQty(goodsInventoryHandleParam);
    }

    /**
     * 【锁库】 【确认】 对应微交易的提交
     *
     * @param goodsInventoryHandleParam 商品库存参数
     * @return 锁库存结果
     */
    @Override
    public GoodsInventoryHandleResult confirmGoodsLockInventoryQty(GoodsInventoryHandleParam goodsInventoryHandleParam) {
        GoodsInventoryService service = PmmBusinessServiceFactory.serviceOf(GoodsInventoryService.class);
        // Confirmation is passed straight through, and success or failure is reported only in the
        // returned result object.
        return service.confirmGoodsLockInventoryQty(goodsInventoryHandleParam);
    }

    /**
     * 【库存变更】 SPU/SKU 新增库存可用数量，入参共享字段可见同款商品联动|库存|同款联动
     *
     * @param goodsInventoryHandleParam 变更库存参数
     * @return 库存变更结果
     */
    @Override
    public GoodsInventoryHandleResult addGoodsCurrentInventoryQty(GoodsInventoryHandleParam goodsInventoryHandleParam) {
        GoodsInventoryService service = PmmBusinessServiceFactory.serviceOf(GoodsInventoryService.class);
        // Adding and modifying take the same parameter and result types, and the difference
        // between them lies entirely in the business service.
        return service.addGoodsCurrentInventoryQty(goodsInventoryHandleParam);
    }

    /**
     * 【库存变更】  SPU/SKU修改库存可用数量，入参lockid必须一致。修改后可用数量不允许为负数，共享字段可见同款商品联动|库存|同款联动
     *
     * @param goodsInventoryHandleParam 变更库存参数
     * @return 库存变更结果
     */
    @Override
    public GoodsInventoryHandleResult modifyGoodsCurrentInventoryQty(GoodsInventoryHandleParam goodsInventoryHandleParam) {
        GoodsInventoryService service = PmmBusinessServiceFactory.serviceOf(GoodsInventoryService.class);
        // Any check that the new quantity stays non-negative is done in the business service, not
        // here.
        return service.modifyGoodsCurrentInventoryQty(goodsInventoryHandleParam);
    }
}
