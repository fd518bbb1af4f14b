/*
 * Declares the goods-to-material mapping operations: syncing and querying goods-material id pairs,
 * and listing material ids per goods-category mapping.
 */
package kd.scm.pmm.service;

import java.util.List;
import java.util.Map;

/** Goods-material mapping. */
public interface IPmmMatMappingService {
    Map<Long, Long> syncProdMaterialMapping(Map<Long, Long> goodsIdMaterialIdMap);

    Map<Long, List<Long>> getMaterialIdsByGoodsCategoryMapping(Long goodsCategoryId);

    Map<Long, Long> queryProdMaterialMapping(List<Map<String, Object>> goodsMappingArgs);
}
