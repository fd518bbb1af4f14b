/*
 * Looks up pmm_prodpool rows and returns each one as a map from field name to value, with the
 * pool's own id under prodpool. One lookup picks, for each goods, the SOLD row with the lowest tax
 * price, optionally within one organisation. The other lookup returns rows by pool id.
 */
package kd.scm.pmm.business.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.malcore.domain.MalProdPool;
import kd.scm.malcore.enums.MallStatusEnum;
import kd.scm.pmm.business.service.ProdPoolQueryService;

/**
 * @description 商品池(pmm_prodpool)价格查询
 */
public class ProdPoolQueryServiceImpl implements ProdPoolQueryService {
    private static final String ENTITY = "pmm_prodpool";
    private static final String[] FIELDS = {"goods", "protocol", "protocolentry", "mallstatus", "org", "price", "taxprice", "shopprice", "taxrate", "curr"};
    /**
     * Query column list: id followed by FIELDS.
     */
    private static final String SELECT = "id, " + String.join(", ", FIELDS);

    /** 商品id -> 该组织已上架、含税价最低的商品池价格 */
    @Override
    public Map<Long, Map<String, Object>> getProdPoolPriceMap(List<Long> goodsIdList, long businessOrg) {
        Map<Long, Map<String, Object>> res = new LinkedHashMap<>();
        if (goodsIdList == null || goodsIdList.isEmpty()) {
            return res;
        }
        // Only rows in SOLD mall status are read; businessOrg 0 means any organisation.
        QFilter filter = new QFilter("goods", "in", goodsIdList).and("mallstatus", "=", MallStatusEnum.SOLD.getVal());
        if (businessOrg != 0L) {
            filter.and("org", "=", businessOrg);
        }
        // Rows come sorted by taxprice ascending, and putIfAbsent keeps the first row per goods,
        // so the lowest price wins. For example, rows with tax prices 12 and 9 for one goods yield
        // the 9 row. Goods with no matching row are absent from the map.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, SELECT, filter.toArray(), "taxprice asc")) {
            res.putIfAbsent(row.getLong("goods"), toMap(row));
        }
        return res;
    }

    /** 商品池id -> 商品池价格 */
    @Override
    public Map<Long, Map<String, Object>> getProdPoolPriceMap(List<MalProdPool> list) {
        Map<Long, Map<String, Object>> res = new LinkedHashMap<>();
        List<Long> ids = new ArrayList<>();
        if (list != null) {
            for (MalProdPool pool : list) {
                ids.add(pool.getId());
            }
        }
        if (ids.isEmpty()) {
            return res;
        }
        // No status or organisation filter applies here. Map order follows the query, not the
        // input list, and ids with no row are left out.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, SELECT, new QFilter("id", "in", ids).toArray())) {
            res.put(row.getLong("id"), toMap(row));
        }
        return res;
    }

    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new HashMap<>();
        // prodpool holds the row's own id next to the listed fields.
        map.put("prodpool", row.getLong("id"));
        for (String field : FIELDS) {
            map.put(field, row.get(field));
        }
        return map;
    }
}
