/*
 * Declares the goods inventory operations: reading available and locked quantities, locking stock
 * under a lockid, cancelling or confirming that lock, and adding to or setting the available
 * quantity. GoodsInventoryServiceImpl implements it.
 */
package kd.scm.pmm.business.service;

import java.util.List;

import kd.scm.malcore.domain.GoodsInventory;
import kd.scm.malcore.domain.GoodsInventoryHandleParam;
import kd.scm.malcore.domain.GoodsInventoryHandleResult;
import kd.scm.malcore.domain.GoodsInventoryHandleSku;

public interface GoodsInventoryService {
    /**
     * Each sku entry names one goods by sku or every goods under a spu.
     */
    List<GoodsInventory> queryGoodsInventory(List<GoodsInventoryHandleSku> skuList);

    GoodsInventoryHandleResult addGoodsLockInventoryQty(GoodsInventoryHandleParam param);

    GoodsInventoryHandleResult cancelGoodsLockInventoryQty(GoodsInventoryHandleParam param);

    GoodsInventoryHandleResult confirmGoodsLockInventoryQty(GoodsInventoryHandleParam param);

    GoodsInventoryHandleResult addGoodsCurrentInventoryQty(GoodsInventoryHandleParam param);

    GoodsInventoryHandleResult modifyGoodsCurrentInventoryQty(GoodsInventoryHandleParam param);
}
