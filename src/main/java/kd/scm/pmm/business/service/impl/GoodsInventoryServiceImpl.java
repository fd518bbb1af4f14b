/*
 * Keeps per-goods available (qty) and locked (lockqty) quantities in pmm_goodsinventory, and
 * records each lock by lockid in pmm_goodsinventorylock. Lock, add and modify run through change:
 * collect checks the input, shared requests widen to same-style goods, and the records are edited
 * in memory and then written, with any new lock rows, in one save call. Cancel and confirm run
 * through release. Failures return before the save, so nothing is written. Success results come
 * from ok, which re-reads the inventories of the goods involved.
 */
package kd.scm.pmm.business.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.GoodsInventory;
import kd.scm.malcore.domain.GoodsInventoryHandleParam;
import kd.scm.malcore.domain.GoodsInventoryHandleResult;
import kd.scm.malcore.domain.GoodsInventoryHandleSku;
import kd.scm.malcore.domain.GoodsSameRule;
import kd.scm.pmm.business.service.GoodsInventoryService;
import kd.scm.pmm.business.service.PmmGoodsSameRuleService;

/**
 * @description 商品库存(pmm_goodsinventory)与锁库(pmm_goodsinventorylock, status A 锁定/B 取消/C 确认)；失败时不修改，success=false
 */
public class GoodsInventoryServiceImpl implements GoodsInventoryService {
    private static final Log log = LogFactory.getLog(GoodsInventoryServiceImpl.class);
    private static final String GOODS = "pmm_prodmanage";
    private static final String INV = "pmm_goodsinventory";
    private static final String LOCK = "pmm_goodsinventorylock";

    /**
     * Resolves each sku entry to goods ids and returns their inventories in first-seen order.
     * Entries with neither a sku nor a spu add nothing, and a null list gives an empty result.
     */
    @Override
    public List<GoodsInventory> queryGoodsInventory(List<GoodsInventoryHandleSku> skuList) {
        Set<Long> ids = new LinkedHashSet<>();
        if (skuList != null) {
            for (GoodsInventoryHandleSku sku : skuList) {
                for (DynamicObject goods : goodsOf(sku)) {
                    ids.add(goods.getLong("id"));
                }
            }
        }
        return inventories(ids);
    }

    @Override
    public GoodsInventoryHandleResult addGoodsLockInventoryQty(GoodsInventoryHandleParam param) {
        return change(param, LOCK);
    }

    @Override
    public GoodsInventoryHandleResult cancelGoodsLockInventoryQty(GoodsInventoryHandleParam param) {
        // With cancel true the locked quantity goes back to available; with false (confirm) it is
        // only taken out of the lock.
        return release(param, true);
    }

    @Override
    public GoodsInventoryHandleResult confirmGoodsLockInventoryQty(GoodsInventoryHandleParam param) {
        return release(param, false);
    }

    @Override
    public GoodsInventoryHandleResult addGoodsCurrentInventoryQty(GoodsInventoryHandleParam param) {
        return change(param, "add");
    }

    @Override
    public GoodsInventoryHandleResult modifyGoodsCurrentInventoryQty(GoodsInventoryHandleParam param) {
        return change(param, "modify");
    }

    /** 锁库(可用转锁定，全部成功或全部不变)、新增可用数量、修改可用数量；新增和修改在 shared 时同款商品一并变更 */
    private GoodsInventoryHandleResult change(GoodsInventoryHandleParam param, String op) {
        // op is LOCK for a lock, "add" or "modify". The lockid check comes first, so a lock
        // without a lockid fails before any goods are read.
        boolean lock = LOCK.equals(op);
        boolean modify = "modify".equals(op);
        if (lock && StringUtils.isBlank(param == null ? null : param.getLockid())) {
            return fail(msg("锁库单号lockid不能为空。", "GoodsInventoryServiceImpl_0"));
        }
        Map<Long, BigDecimal> qtys = new LinkedHashMap<>();
        Map<Long, Object> goods = new HashMap<>();
        // collect fills qtys and goods under the same goods ids. On an error both maps are dropped
        // and nothing has been written.
        String err = collect(param, qtys, goods, modify);
        if (err != null) {
            return fail(err);
        }
        // Refuses a second active lock (status A) under the same lockid for any of these goods, so
        // repeating a lock request fails instead of locking twice.
        if (lock && QueryServiceHelper.exists(LOCK, new QFilter("lockid", "=", param.getLockid())
                .and("goods", "in", qtys.keySet()).and("status", "=", "A").toArray())) {
            return fail(msg("该lockid下商品已锁库，不可重复锁库。", "GoodsInventoryServiceImpl_1"));
        }
        // With shared set, add or modify also applies to the same-style goods of each requested
        // goods, found through its source's same-goods rule. The loop runs over a copy, so
        // putIfAbsent can add entries to qtys while it runs. Goods already in qtys keep their own
        // quantity. With no enabled rule, the rule filter is id = goodsId, and together with id !=
        // goodsId it finds nothing.
        if (!lock && param.getShared()) {
            PmmGoodsSameRuleService sameRuleService = new PmmGoodsSameRuleService();
            for (Map.Entry<Long, BigDecimal> e : new ArrayList<>(qtys.entrySet())) {
                String source = ((DynamicObject) goods.get(e.getKey())).getString("source");
                GoodsSameRule rule = sameRuleService.getSameGoodsRuleEsFilterByGoodsId(e.getKey(), source);
                QFilter filter = new QFilter("id", "!=", e.getKey());
                for (EsFilterField f : rule.getFilterFields()) {
                    filter.and(f.getField(), f.getCompare(), f.getValue());
                }
                // Goods found here are loaded with only their id. The object is stored so that
                // loadInventories can point a new inventory record at it.
                for (DynamicObject same : BusinessDataServiceHelper.load(GOODS, "id", filter.toArray())) {
                    if (qtys.putIfAbsent(same.getLong("id"), e.getValue()) == null) {
                        goods.put(same.getLong("id"), same);
                    }
                }
            }
        }
        Map<Long, DynamicObject> invs = loadInventories(goods);
        // toSave starts with every inventory record, including newly created ones, so inventory
        // changes and lock rows are written together.
        List<DynamicObject> toSave = new ArrayList<>(invs.values());
        for (Map.Entry<Long, BigDecimal> e : qtys.entrySet()) {
            DynamicObject inv = invs.get(e.getKey());
            BigDecimal available = inv.getBigDecimal("qty");
            if (!lock) {
                // Example: with available 10 and quantity 5, add gives 15 and modify gives 5.
                inv.set("qty", modify ? e.getValue() : available.add(e.getValue()));
                continue;
            }
            // Example: available 3 and lock 5. Without isoversold the call fails, and since
            // nothing has been saved yet no record changes. With isoversold, qty becomes -2 and
            // lockqty grows by 5.
            if (!param.getIsoversold() && available.compareTo(e.getValue()) < 0) {
                return fail(String.format(msg("商品%s可用库存不足。", "GoodsInventoryServiceImpl_2"), e.getKey()));
            }
            inv.set("qty", available.subtract(e.getValue()));
            inv.set("lockqty", inv.getBigDecimal("lockqty").add(e.getValue()));
            // One lock row per goods in status A; release finds it again by lockid and that
            // status.
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(LOCK);
            row.set("lockid", param.getLockid());
            row.set("goods", goods.get(e.getKey()));
            row.set("qty", e.getValue());
            row.set("status", "A");
            toSave.add(row);
        }
        SaveServiceHelper.save(toSave.toArray(new DynamicObject[0]));
        return ok(qtys.keySet());
    }

    /** 取消(锁定数量回到可用)或确认(锁定数量扣除)该lockid的有效锁库 */
    private GoodsInventoryHandleResult release(GoodsInventoryHandleParam param, boolean cancel) {
        // Cancel and confirm both act on every active (status A) lock row of the lockid. Rows
        // already cancelled or confirmed are not loaded, so releasing the same lockid twice fails
        // for lack of active records.
        if (param == null || StringUtils.isBlank(param.getLockid())) {
            return fail(msg("锁库单号lockid不能为空。", "GoodsInventoryServiceImpl_0"));
        }
        DynamicObject[] locks = BusinessDataServiceHelper.load(LOCK, "id, lockid, goods, qty, status",
                new QFilter("lockid", "=", param.getLockid()).and("status", "=", "A").toArray());
        if (locks.length == 0) {
            return fail(msg("该lockid没有有效的锁库记录。", "GoodsInventoryServiceImpl_3"));
        }
        // Keyed by goods id, with the goods reference as value, so loadInventories can create a
        // missing inventory record that points at it.
        Map<Long, Object> goods = new LinkedHashMap<>();
        for (DynamicObject lock : locks) {
            goods.put(lock.getLong("goods"), lock.get("goods"));
        }
        Map<Long, DynamicObject> invs = loadInventories(goods);
        List<DynamicObject> toSave = new ArrayList<>(invs.values());
        // Several lock rows on one goods update the same inventory object, so their quantities add
        // up. Example: qty 10, lockqty 4, lock 4. Cancel gives qty 14, lockqty 0 and status B;
        // confirm gives qty 10, lockqty 0 and status C.
        for (DynamicObject lock : locks) {
            DynamicObject inv = invs.get(lock.getLong("goods"));
            BigDecimal qty = lock.getBigDecimal("qty");
            inv.set("lockqty", inv.getBigDecimal("lockqty").subtract(qty));
            if (cancel) {
                inv.set("qty", inv.getBigDecimal("qty").add(qty));
            }
            lock.set("status", cancel ? "B" : "C");
            toSave.add(lock);
        }
        SaveServiceHelper.save(toSave.toArray(new DynamicObject[0]));
        return ok(goods.keySet());
    }

    /** 入参商品 -> 数量(goods 记录同存)；返回错误信息或 null */
    private static String collect(GoodsInventoryHandleParam param, Map<Long, BigDecimal> qtys, Map<Long, Object> goods, boolean modify) {
        // A quantity must be present and not negative, and only modify accepts zero. A spu entry
        // applies its full quantity to every goods under it. The first failing entry ends the call
        // with its message.
        if (param == null || param.getSkuList() == null || param.getSkuList().isEmpty()) {
            return msg("商品列表不能为空。", "GoodsInventoryServiceImpl_4");
        }
        for (GoodsInventoryHandleSku sku : param.getSkuList()) {
            BigDecimal qty = sku.getQty();
            if (qty == null || qty.signum() < 0 || !modify && qty.signum() == 0) {
                return msg("数量不合法：锁库和新增须大于0，修改后可用数量不能为负数。", "GoodsInventoryServiceImpl_5");
            }
            DynamicObject[] objs = goodsOf(sku);
            if (objs.length == 0) {
                return String.format(msg("商品不存在：sku %s, spu %s。", "GoodsInventoryServiceImpl_6"), sku.getSku(), sku.getSpu());
            }
            for (DynamicObject g : objs) {
                Long id = g.getLong("id");
                goods.put(id, g);
                // Repeated goods sum their quantities for lock and add, while modify keeps the
                // last one. For example, quantities 2 then 3 for one goods give 5, or 3 for
                // modify.
                qtys.merge(id, qty, (a, b) -> modify ? b : a.add(b));
            }
        }
        return null;
    }

    /** sku 对应的商品，或 spu 下的全部商品 */
    private static DynamicObject[] goodsOf(GoodsInventoryHandleSku sku) {
        // A non-zero sku wins over the spu. Null or 0 counts as absent, and with both absent no
        // goods are returned.
        boolean bySku = sku.getSku() != null && sku.getSku() != 0L;
        if (!bySku && (sku.getSpu() == null || sku.getSpu() == 0L)) {
            return new DynamicObject[0];
        }
        QFilter filter = bySku ? new QFilter("id", "=", sku.getSku()) : new QFilter("spu", "=", sku.getSpu());
        return BusinessDataServiceHelper.load(GOODS, "id, spu, source", filter.toArray(), "id");
    }

    /** 商品的库存记录，没有时新建 */
    private static Map<Long, DynamicObject> loadInventories(Map<Long, Object> goods) {
        Map<Long, DynamicObject> invs = new LinkedHashMap<>();
        // When a goods has several inventory records, only the first one loaded is used.
        for (DynamicObject inv : BusinessDataServiceHelper.load(INV, "id, goods, qty, lockqty", new QFilter("goods", "in", goods.keySet()).toArray())) {
            invs.putIfAbsent(inv.getLong("goods"), inv);
        }
        // Goods without a record get a new one with zero qty and lockqty. Callers add these to
        // their save list, so the new records are stored too.
        for (Map.Entry<Long, Object> e : goods.entrySet()) {
            if (!invs.containsKey(e.getKey())) {
                DynamicObject inv = BusinessDataServiceHelper.newDynamicObject(INV);
                inv.set("goods", e.getValue());
                inv.set("qty", BigDecimal.ZERO);
                inv.set("lockqty", BigDecimal.ZERO);
                invs.put(e.getKey(), inv);
            }
        }
        return invs;
    }

    /** 商品当前库存(无库存记录为0) */
    private static List<GoodsInventory> inventories(Collection<Long> ids) {
        List<GoodsInventory> res = new ArrayList<>();
        // Empty ids return at once, so no query runs with an empty in-list.
        if (ids.isEmpty()) {
            return res;
        }
        Map<Long, DynamicObject> invs = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(INV, "goods, qty, lockqty", new QFilter("goods", "in", ids).toArray())) {
            invs.putIfAbsent(row.getLong("goods"), row);
        }
        Map<Long, Long> spus = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(GOODS, "id, spu", new QFilter("id", "in", ids).toArray())) {
            spus.put(row.getLong("id"), row.getLong("spu"));
        }
        // Results follow the order of ids. Goods without an inventory record leave qty and lockQty
        // unset, and spu stays null for ids not found in pmm_prodmanage.
        for (Long id : ids) {
            GoodsInventory inventory = new GoodsInventory();
            inventory.setSku(id);
            inventory.setSpu(spus.get(id));
            DynamicObject inv = invs.get(id);
            if (inv != null) {
                inventory.setQty(inv.getBigDecimal("qty"));
                inventory.setLockQty(inv.getBigDecimal("lockqty"));
            }
            res.add(inventory);
        }
        return res;
    }

    /**
     * Re-queries the inventories, so the result shows the values as stored after the save.
     */
    private static GoodsInventoryHandleResult ok(Collection<Long> ids) {
        GoodsInventoryHandleResult result = new GoodsInventoryHandleResult();
        result.setSuccess(true);
        result.setMessage(msg("操作成功。", "GoodsInventoryServiceImpl_7"));
        result.setInventories(inventories(ids));
        return result;
    }

    /**
     * success is left unset, and the message is also logged as a warning.
     */
    private static GoodsInventoryHandleResult fail(String message) {
        log.warn(message);
        GoodsInventoryHandleResult result = new GoodsInventoryHandleResult();
        result.setMessage(message);
        return result;
    }

    /**
     * Loads the localised text by key from the scm-pmm-mservice resources, with text as the
     * default.
     */
    private static String msg(String text, String key) {
        return ResManager.loadKDString(text, key, "scm-pmm-mservice", new Object[0]);
    }
}
