/*
 * Builds goods-to-material mappings: syncProdMaterialMapping wraps each goods/material pair in a
 * ProdMatMapping and passes them to ProdMatMappingServiceImpl to save, while
 * queryProdMaterialMapping reads them back. The query splits the caller's argument maps into goods
 * ids, protocol numbers and per-goods category and purchase-type lookups. It then runs two queries
 * in a fixed order: first the pmm_prodmatmapping table, then the pmm_prodaudit sourcing records.
 * Each method creates its own service instance or maps per call, so no state is shared between
 * calls.
 */
package kd.scm.pmm.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pmm.business.model.product.ProdMatMapping;
import kd.scm.pmm.business.service.ProdMatMappingService;
import kd.scm.pmm.business.service.impl.ProdMatMappingServiceImpl;

public class PmmMatMappingServiceImpl implements IPmmMatMappingService {

    /**
     * 同步商品与物料的映射关系
     *
     * @param goodsIdMaterialIdMap 商品id-物料id
     * @return 商品id-物料id
     */
    public Map<Long, Long> syncProdMaterialMapping(Map<Long, Long> goodsIdMaterialIdMap) {
        // Null or empty input returns a new empty map without calling the save service.
        if (goodsIdMaterialIdMap == null || goodsIdMaterialIdMap.isEmpty()) {
            return new HashMap<>();
        }
        // Sized to the entry count, since each map entry becomes one ProdMatMapping.
        Set<ProdMatMapping> prodMatMappings = new HashSet<>(goodsIdMaterialIdMap.size());
        for (Map.Entry<Long, Long> entry : goodsIdMaterialIdMap.entrySet()) {
            prodMatMappings.add(new ProdMatMapping(entry.getKey(), entry.getValue()));
        }
        ProdMatMappingService prodMatMappingService = new ProdMatMappingServiceImpl();
        // 返回保存成功的 商品-物料映射关系
        return prodMatMappingService.saveProdMatMappingWithRes(prodMatMappings);
    }

    /**
     * 通过品目找到所有已映射物料
     *
     * @param goodsCategoryId 品目的id(存储为基础资料类型)
     * @return 所有建立了映射的品目id-这是品目对应的所有物料
     */
    public Map<Long, List<Long>> getMaterialIdsByGoodsCategoryMapping(Long goodsCategoryId) {
        // A fresh business service instance is created per call and its result is returned as is.
        return new ProdMatMappingServiceImpl().getMaterialIdsByGoodsCategoryMapping(goodsCategoryId);
    }

    /**
     * 商品信息映射物料
     * 建立映射的三种方式：
     * 1、商品直接与物料映射 (来源于【商品-物料】映射表 pmm_prodmatmapping)
     * 2、商品根据品目与物料映射 (来源于【商品-物料】映射表 pmm_prodmatmapping)
     * 3、从商品寻源协议上找到对应的物料
     *
     * @param goodsMappingArgs 商品信息列表
     * @return 商品id-物料id
     */
    public Map<Long, Long> queryProdMaterialMapping(List<Map<String, Object>> goodsMappingArgs) {
        //需要映射的商品所存在的信息
        Map<Long, Long> res = new LinkedHashMap<>(goodsMappingArgs.size() << 2);
        // Arguments without a goodsId add nothing to these goods lists, but their protocolNo is
        // still collected.
        List<Long> goodsIds = new ArrayList<>(goodsMappingArgs.size());
        List<String> protocolNos = new ArrayList<>(goodsMappingArgs.size());
        Map<Long, Long> goodsIdToCategoryIdMap = new HashMap<>(goodsMappingArgs.size() << 2);
        Map<Long, Long> goodsIdToPurTypeIdMap = new HashMap<>(goodsMappingArgs.size() << 2);
        for (Map<String, Object> arg : goodsMappingArgs) {
            // The casts require these values to be Long and String, so any other type throws
            // ClassCastException.
            Long goodsId = (Long) arg.get("goodsId");
            Long categoryId = (Long) arg.get("categoryId");
            Long purTypeId = (Long) arg.get("purchaseTypeId");
            String protocolNo = (String) arg.get("protocolNo");
            // Blank protocol numbers are dropped and never reach the sourcing query.
            if (StringUtils.isNotBlank(protocolNo)) {
                protocolNos.add(protocolNo);
            }
            if (goodsId != null) {
                goodsIds.add(goodsId);
                if (categoryId != null) {
                    goodsIdToCategoryIdMap.put(goodsId, categoryId);
                }
                if (purTypeId != null) {
                    goodsIdToPurTypeIdMap.put(goodsId, purTypeId);
                }
            }
        }

        //第1、2步：查询商品信息映射物料(同时满足【商品映射物料】和【商品的品目映射物料】）方式1
        res.putAll(queryFromProdMatMapping(goodsIds, goodsIdToCategoryIdMap, goodsIdToPurTypeIdMap));
        //第3步：查询商品信息映射物料 --方式2
        res.putAll(queryFromProdAudit(goodsIds, protocolNos));

        // The linked map keeps mapping-table results in their insertion order; when a sourcing
        // result has the same goods id, its material replaces the earlier value and keeps that
        // key's original position.
        return res;
    }

    /**
     * 从商品寻源的协议中获取商品映射的物料
     *
     * @param goodsIds    商品id
     * @param protocolNos 协议单号
     * @return 商品id-物料id
     */
    private Map<Long, Long> queryFromProdAudit(List<Long> goodsIds, List<String> protocolNos) {
        // Holds at most one material per goods id, so a later row replaces an earlier one for the
        // same goods.
        Map<Long, Long> res = new HashMap<>(goodsIds.size() << 2);
        //寻源书中有entryentity.goods的直接优先取entryentity.goods.id的物料
        QFilter qFilter = new QFilter("entryentity.goods", "in", goodsIds);
        qFilter.and(new QFilter("protocolid.billno", "in", protocolNos));
        qFilter.and(new QFilter("billstatus", "=", "C"));
        qFilter.and(new QFilter("entryentity.entryresult", "=", "1"));
        String selectFields = "entryentity.material.id,entryentity.goods.id,protocolid.billno";
        // The trace id is passed as the first argument, and try-with-resources closes the DataSet
        // even if a row throws.
        try (DataSet ds = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pmm_prodaudit", selectFields, qFilter.toArray(), null)) {
            ds.forEach(row -> {
                long materialId = row.getLong("entryentity.material.id");
                long goodsId = row.getLong("entryentity.goods.id");
                // Rows whose material id is 0 are skipped, so such a goods id gets no entry from
                // this source.
                if (materialId != 0) {
                    res.put(goodsId, materialId);
                }
            });
        }
        return res;
    }

    /**
     * 查询商品信息映射物料(同时满足【商品映射物料】和【商品的品目映射物料】）
     *
     * @param goodsIds              需要映射物料的商品集合
     * @param goodsIdToCategoryIdMap 商品id-品目
     * @param goodsIdToPurTypeIdMap  商品id-采购类型
     * @return 商品id-物料id
     */
    private Map<Long, Long> queryFromProdMatMapping(List<Long> goodsIds, Map<Long, Long> goodsIdToCategoryIdMap, Map<Long, Long> goodsIdToPurTypeIdMap) {
        Map<Long, Long> res = new HashMap<>();

        //根据商品id查询对应的物料id
        QFilter prodfilters = new QFilter("goods", "in", goodsIds);
        String selectedFields = "goods.id,material.id,category.id,purchasetype.id";
        // Rows are sorted by modifytime descending, so the newest row of a goods id is read first.
        try (DataSet prodMappingDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),"pmm_prodmatmapping", selectedFields, new QFilter[]{prodfilters}, "modifytime desc")) {
            prodMappingDs.forEach(row -> {
                Long goodsId = row.getLong("goods.id");
                Long purchaseTypeId = row.getLong("purchasetype.id");
                Long categoryId = row.getLong("category.id");
                Long materialId = row.getLong("material.id");
                // Any row with a non-zero material writes its goods id here. Because of the
                // descending sort, an older row read later replaces a newer one for the same
                // goods.
                if (materialId != 0L) {
                    res.put(goodsId, materialId);
                }
                // This is the category the caller passed for the goods. If none was passed it is
                // null, and the equals check below is false.
                Long goodsCategoryId = goodsIdToCategoryIdMap.get(goodsId);
                if (materialId != 0L && categoryId != 0L && categoryId.equals(goodsCategoryId)) {
                    res.putIfAbsent(goodsId, materialId);
                }
                Long goodsPurTypeId = goodsIdToPurTypeIdMap.get(goodsId);
                if (materialId != 0L && purchaseTypeId != 0L && purchaseTypeId.equals(goodsPurTypeId)) {
                    res.putIfAbsent(goodsId, materialId);
                }
            });
        }
        return res;
    }
}
