/*
 * Declares two product-pool price lookups, each returning a map from a Long key to field values.
 */
package kd.scm.pmm.business.service;

import java.util.List;
import java.util.Map;

import kd.scm.malcore.domain.MalProdPool;

public interface ProdPoolQueryService {
    Map<Long, Map<String, Object>> getProdPoolPriceMap(List<Long> goodsIdList, long businessOrg);

    Map<Long, Map<String, Object>> getProdPoolPriceMap(List<MalProdPool> list);
}
