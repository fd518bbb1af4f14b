/*
 * Declares pool price lookups by a goods id list with a business org, or by pool records, each
 * returning Long-keyed field maps.
 */
package kd.scm.pmm.service;

import java.util.List;
import java.util.Map;

import kd.scm.malcore.domain.MalProdPool;

/** Pool price queries. */
public interface PmmProdPoolPriceQueryService {
    Map<Long, Map<String, Object>> getProdPoolPrice(List<Long> goodsIdList, long businessOrg);

    Map<Long, Map<String, Object>> getProdPoolPriceMap(List<MalProdPool> list);
}
