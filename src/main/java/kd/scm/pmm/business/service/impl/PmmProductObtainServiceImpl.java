/*
 * Turns one pmm_prodobtain record into an EsSearchParam. Each set field among category, brand,
 * supplier and source becomes an equality filter, and a non-empty keyword becomes the search
 * keyword. A null id or a missing record throws KDBizException.
 */
package kd.scm.pmm.business.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.pmm.business.model.product.PmmProdObtain;
import kd.scm.pmm.business.service.PmmProductObtainService;

/**
 * @description 商品获取规则(pmm_prodobtain) -> 商品查询条件
 */
public class PmmProductObtainServiceImpl implements PmmProductObtainService {
    /**
     * Fields copied into equality filters, in this order.
     */
    private static final String[] FIELDS = {"category", "brand", "supplier", "source"};

    @Override
    public EsSearchParam getEsSearchParamByProdObtain(PmmProdObtain prodObtain) {
        DynamicObject obtain = prodObtain.getId() == null ? null
                : BusinessDataServiceHelper.loadSingle(prodObtain.getId(), "pmm_prodobtain");
        if (obtain == null) {
            throw new KDBizException(ResManager.loadKDString("商品获取规则不存在。", "PmmProductObtainServiceImpl_0", "scm-pmm-mservice", new Object[0]));
        }
        EsSearchParam param = new EsSearchParam();
        for (String field : FIELDS) {
            Object value = obtain.get(field);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            // Reference fields compare by primary key. Null, the empty string and numeric zero
            // count as unset and add no filter, so a blank brand gives no brand condition.
            boolean unset = value == null || "".equals(value) || value instanceof Number && ((Number) value).longValue() == 0L;
            if (!unset) {
                param.getFilterFields().add(new EsFilterField(field, "=", value));
            }
        }
        String keyword = obtain.getString("keyword");
        // An empty keyword is stored as null.
        param.setKeyword(keyword.isEmpty() ? null : keyword);
        return param;
    }
}
