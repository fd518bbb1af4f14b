/*
 * Declares saving a set of goods-material pairs and reading lists of material ids for a goods
 * category mapping id.
 */
package kd.scm.pmm.business.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.scm.pmm.business.model.product.ProdMatMapping;

public interface ProdMatMappingService {
    Map<Long, Long> saveProdMatMappingWithRes(Set<ProdMatMapping> mappings);

    Map<Long, List<Long>> getMaterialIdsByGoodsCategoryMapping(Long goodsCategoryId);
}
