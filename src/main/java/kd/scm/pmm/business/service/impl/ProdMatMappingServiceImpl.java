/*
 * Writes and reads goods-to-material mappings in the pmm_prodmatmapping entity. The save method
 * works in batches. It loads the named goods and materials by id, then loads the existing mapping
 * rows for those goods. It then updates or creates one row per goods and saves them all in one
 * call. The query method reads only the category and material columns and groups distinct material
 * ids under each category.
 */
package kd.scm.pmm.business.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pmm.business.model.product.ProdMatMapping;
import kd.scm.pmm.business.service.ProdMatMappingService;

/**
 * @description 商品-物料映射(pmm_prodmatmapping)
 */
public class ProdMatMappingServiceImpl implements ProdMatMappingService {
    private static final String ENTITY = "pmm_prodmatmapping";

    /** 按商品新增或更新映射(商品、物料须存在)，返回保存的 商品id-物料id */
    @Override
    public Map<Long, Long> saveProdMatMappingWithRes(Set<ProdMatMapping> mappings) {
        Map<Long, Long> res = new LinkedHashMap<>();
        // Null or empty input returns the empty result without any query.
        if (mappings == null || mappings.isEmpty()) {
            return res;
        }
        Set<Long> goodsIds = new HashSet<>();
        Set<Long> materialIds = new HashSet<>();
        for (ProdMatMapping m : mappings) {
            goodsIds.add(m.getGoodsId());
            materialIds.add(m.getMaterialId());
        }
        Map<Long, DynamicObject> goods = byId(BusinessDataServiceHelper.load("pmm_prodmanage", "id", new QFilter("id", "in", goodsIds).toArray()));
        Map<Long, DynamicObject> materials = byId(BusinessDataServiceHelper.load("bd_material", "id", new QFilter("id", "in", materialIds).toArray()));
        Map<Long, DynamicObject> rows = new HashMap<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, "id, goods, material, modifytime", new QFilter("goods", "in", goodsIds).toArray())) {
            // Existing rows are indexed by goods id, so if the store holds several rows for one
            // goods, the last one loaded is the one updated.
            rows.put(row.getDynamicObject("goods").getLong("id"), row);
        }
        // Keyed by goods id, so a row is saved once even when two mappings in the set name the
        // same goods. For {(1,10),(1,20)} the row is saved once, and its material and the result
        // entry for goods 1 come from whichever pair the set yields last.
        Map<Long, DynamicObject> toSave = new LinkedHashMap<>();
        for (ProdMatMapping m : mappings) {
            DynamicObject g = goods.get(m.getGoodsId());
            DynamicObject material = materials.get(m.getMaterialId());
            // A mapping whose goods or material did not load by id is skipped and does not appear
            // in the returned map.
            if (g == null || material == null) {
                continue;
            }
            DynamicObject row = rows.get(m.getGoodsId());
            if (row == null) {
                row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
                row.set("goods", g);
                // A newly created row is put back into the index, so a later mapping for the same
                // goods in this call reuses it instead of creating a second row.
                rows.put(m.getGoodsId(), row);
            }
            toSave.put(m.getGoodsId(), row);
            row.set("material", material);
            // Each written row gets the current server time, including rows whose material did not
            // change.
            row.set("modifytime", TimeServiceHelper.now());
            res.put(m.getGoodsId(), m.getMaterialId());
        }
        // When nothing passed the existence check, no save call is made.
        if (!toSave.isEmpty()) {
            SaveServiceHelper.save(toSave.values().toArray(new DynamicObject[0]));
        }
        return res;
    }

    /** 品目id(为空取全部) -> 已映射的物料id */
    @Override
    public Map<Long, List<Long>> getMaterialIdsByGoodsCategoryMapping(Long goodsCategoryId) {
        // A null category id applies no filter, so every mapping row is read.
        QFilter[] filters = goodsCategoryId == null ? new QFilter[0] : new QFilter("category", "=", goodsCategoryId).toArray();
        Map<Long, List<Long>> res = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "category, material", filters)) {
            long category = row.getLong("category");
            long material = row.getLong("material");
            // Rows whose category or material reads as 0 are dropped. Duplicates are removed per
            // category, so rows (5,9), (5,9) and (5,0) give {5: [9]}. Categories keep their
            // first-seen order.
            if (category != 0L && material != 0L) {
                List<Long> ids = res.computeIfAbsent(category, k -> new ArrayList<>());
                if (!ids.contains(material)) {
                    ids.add(material);
                }
            }
        }
        return res;
    }

    /**
     * Indexes loaded objects by their id field; if an id appears twice, the later object wins.
     */
    private static Map<Long, DynamicObject> byId(DynamicObject[] objs) {
        Map<Long, DynamicObject> map = new HashMap<>();
        for (DynamicObject obj : objs) {
            map.put(obj.getLong("id"), obj);
        }
        return map;
    }
}
