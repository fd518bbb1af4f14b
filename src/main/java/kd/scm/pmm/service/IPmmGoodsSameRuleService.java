/*
 * Declares the same-goods search filter lookup for one goods and source.
 */
package kd.scm.pmm.service;

import kd.scm.malcore.domain.GoodsSameRule;

/** Same-goods rule. */
public interface IPmmGoodsSameRuleService {
    GoodsSameRule getSameGoodsRuleEsFilterByGoodsId(long goodsId, String source);
}
