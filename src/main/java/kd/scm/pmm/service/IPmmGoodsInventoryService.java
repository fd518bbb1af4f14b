/*
 * Declares goods inventory operations. One queries stock for a list of sku or spu items. The other
 * five lock, cancel, confirm, add and modify stock, each taking one handle parameter and returning
 * a handle result.
 */
package kd.scm.pmm.service;

import java.util.List;

import kd.scm.malcore.domain.GoodsInventory;
import kd.scm.malcore.domain.GoodsInventoryHandleParam;
import kd.scm.malcore.domain.GoodsInventoryHandleResult;
import kd.scm.malcore.domain.GoodsInventoryHandleSku;

/** Goods inventory. */
public interface IPmmGoodsInventoryService {
    List<GoodsInventory> queryGoodsInventory(List<GoodsInventoryHandleSku> skuList);

    /**
     * Lock, cancel and confirm form one cycle tied to the parameter's lock id.
     */
    GoodsInventoryHandleResult addGoodsLockInventoryQty(GoodsInventoryHandleParam goodsInventoryHandleParam);

    GoodsInventoryHandleResult cancelGoodsLockInventoryQty(GoodsInventoryHandleParam goodsInventoryHandleParam);

    GoodsInventoryHandleResult confirmGoodsLockInventoryQty(GoodsInventoryHandleParam goodsInventoryHandleParam);

    GoodsInventoryHandleResult addGoodsCurrentInventoryQty(GoodsInventoryHandleParam goodsInventoryHandleParam);

    GoodsInventoryHandleResult modifyGoodsCurrentInventoryQty(GoodsInventoryHandleParam goodsInventoryHandleParam);
}
