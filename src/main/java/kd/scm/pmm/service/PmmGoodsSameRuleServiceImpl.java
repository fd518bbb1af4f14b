/*
 * Answers same-goods rule queries by handing each call to a new PmmGoodsSameRuleService and
 * returning its result unchanged.
 */
package kd.scm.pmm.service;

import kd.scm.malcore.domain.GoodsSameRule;
import kd.scm.pmm.business.service.PmmGoodsSameRuleService;

/**
 * @description 供应链-同款规则服务 微服务实现
 */
public class PmmGoodsSameRuleServiceImpl implements IPmmGoodsSameRuleService {
    /**
     * 根据sku查询，应用场景：对外网关的商品详情查询（没开启同款时查询同款单个商品信息，仅展示价格、库存信息）
     *
     * @param goodsId 商品id
     * @param source  外部来源
     * @return 同款规则
     */
    @Override
    public GoodsSameRule getSameGoodsRuleEsFilterByGoodsId(long goodsId, String source) {
        // A new instance is made on every call, and this class keeps no fields of its own.
        PmmGoodsSameRuleService service = new PmmGoodsSameRuleService();
        return service.getSameGoodsRuleEsFilterByGoodsId(goodsId, source);
    }
}
