/*
 * Builds the filter that finds goods of the same style as a given pmm_prodmanage goods, using the
 * first enabled pmm_goodssamerule record. GoodsInventoryServiceImpl uses it to apply shared
 * inventory changes to same-style goods as well.
 */
package kd.scm.pmm.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.GoodsSameRule;

/**
 * @description 同款规则(pmm_goodssamerule)：商品的同款查询条件
 */
public class PmmGoodsSameRuleService {

    public GoodsSameRule getSameGoodsRuleEsFilterByGoodsId(long goodsId, String source) {
        // Throws KDBizException when the goods does not exist.
        DynamicObject goods = BusinessDataServiceHelper.loadSingle(goodsId, "pmm_prodmanage");
        if (goods == null) {
            throw new KDBizException(ResManager.loadKDString("商品不存在。", "PmmGoodsSameRuleService_0", "scm-pmm-mservice", new Object[0]));
        }
        GoodsSameRule rule = new GoodsSameRule();
        DynamicObject[] rules = BusinessDataServiceHelper.load("pmm_goodssamerule", "id, enable, entryentity.fieldkey",
                new QFilter("enable", "=", "1").toArray(), "id");
        // With no enabled rule, sameStyle stays unset and the only filter is the goods' own id.
        if (rules.length == 0) {
            rule.getFilterFields().add(new EsFilterField("id", "=", goodsId));
            return rule;
        }
        rule.setSameStyle(true);
        rule.getFilterFields().add(new EsFilterField("source", "=", source));
        // Only the first enabled rule by id is used. Each non-empty field key adds the condition
        // field = that goods' value, so keys brand and model match goods with the same source,
        // brand and model.
        for (DynamicObject row : rules[0].getDynamicObjectCollection("entryentity")) {
            String key = row.getString("fieldkey");
            if (!key.isEmpty()) {
                rule.getFilterFields().add(new EsFilterField(key, "=", plain(goods.get(key))));
            }
        }
        return rule;
    }

    /** a reference value as its id, else the value itself */
    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
