/*
 * Queries product-pool prices with two inputs: goods ids plus a business organisation, or a list
 * of MalProdPool records. Both methods hand off to a new ProdPoolQueryServiceImpl.
 */
package kd.scm.pmm.service;

import java.util.List;
import java.util.Map;

import kd.scm.malcore.domain.MalProdPool;
import kd.scm.pmm.business.service.ProdPoolQueryService;
import kd.scm.pmm.business.service.impl.ProdPoolQueryServiceImpl;

public class PmmProdPoolPriceQueryServiceImpl implements PmmProdPoolPriceQueryService {
	@Override
	public Map<Long, Map<String, Object>> getProdPoolPrice(List<Long> goodsIdList, long businessOrg) {
		// A new query service is built on every call, so nothing is cached between calls.
		ProdPoolQueryService prodPoolQueryService = new ProdPoolQueryServiceImpl();
		// 查询商品池价格
		return prodPoolQueryService.getProdPoolPriceMap(goodsIdList,
				businessOrg);
	}

	@Override
	public Map<Long, Map<String, Object>> getProdPoolPriceMap(List<MalProdPool> list) {
		// Same delegation as above, but the pool records themselves drive the price lookup.
		ProdPoolQueryService prodPoolQueryService = new ProdPoolQueryServiceImpl();
		// 查询商品池价格
		return prodPoolQueryService.getProdPoolPriceMap(list);
	}
}
