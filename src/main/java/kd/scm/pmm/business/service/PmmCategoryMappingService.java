/*
 * Queries pmm_categorymapping rows, each pairing one of our categories with a cloud mall class
 * (ecclassno, ecclassname) for a source, and returns them as PmmCategoryMappingInfo. Each public
 * method builds a QFilter and passes it to query, which reads the rows ordered by id. The filter
 * is combined through the null-tolerant and and the optional withSource condition. Methods that
 * get no usable input return an empty map or set and run no query.
 */
package kd.scm.pmm.business.service;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.PmmCategoryMappingInfo;

/**
 * @description 品类映射(pmm_categorymapping)查询
 */
public class PmmCategoryMappingService {
    private static final String ENTITY = "pmm_categorymapping";
    private static final String FIELDS = "id, category, category.number, category.name, ecclassno, ecclassname, source";

    /** 云商城品类编码 -> 我方品类映射 */
    public Map<String, PmmCategoryMappingInfo> getSelfCategoryMapByEc(Set<String> classNos, String source) {
        Map<String, PmmCategoryMappingInfo> res = new HashMap<>();
        if (classNos == null || classNos.isEmpty()) {
            return res;
        }
        // If several mappings share one ecclassno, the last one in id order overwrites the earlier
        // ones.
        for (PmmCategoryMappingInfo info : query(withSource(new QFilter("ecclassno", "in", classNos), source))) {
            res.put(info.getEcClassNo(), info);
        }
        return res;
    }

    /** 我方品类编码 -> 云商城品类映射集合 */
    public Map<String, Set<PmmCategoryMappingInfo>> getEcCategoryMapBySelf(Set<String> classNos) {
        Map<String, Set<PmmCategoryMappingInfo>> res = new HashMap<>();
        if (classNos == null || classNos.isEmpty()) {
            return res;
        }
        for (PmmCategoryMappingInfo info : query(new QFilter("category.number", "in", classNos))) {
            // Every mapping of a category number is kept, in id order.
            res.computeIfAbsent(info.getCategoryNumber(), k -> new LinkedHashSet<>()).add(info);
        }
        return res;
    }

    /** 按云商城品类名称(精确)和/或模糊文本(包含)查询 */
    public Set<PmmCategoryMappingInfo> getCategorysBySearchText(String classname, String searchText, String source) {
        // Source, exact name and substring text are each added only when not blank, and all of
        // them are ANDed. For example, classname "Pens" with searchText "en" needs ecclassname
        // equal to Pens and containing en.
        QFilter filter = withSource(null, source);
        if (StringUtils.isNotBlank(classname)) {
            filter = and(filter, new QFilter("ecclassname", "=", classname));
        }
        if (StringUtils.isNotBlank(searchText)) {
            filter = and(filter, new QFilter("ecclassname", "like", "%" + searchText + "%"));
        }
        // With all three inputs blank the filter stays null, and an empty set is returned instead
        // of reading every mapping.
        return filter == null ? new LinkedHashSet<>() : query(filter);
    }

    /** 自定义查询条件(AND) */
    public Set<PmmCategoryMappingInfo> getCategorySetCustomEsFilterFields(List<EsFilterField> list) {
        QFilter filter = null;
        if (list != null) {
            for (EsFilterField f : list) {
                // Each field keeps its own comparison operator. A null or empty list leaves the
                // filter null and gives an empty set.
                filter = and(filter, new QFilter(f.getField(), f.getCompare(), f.getValue()));
            }
        }
        return filter == null ? new LinkedHashSet<>() : query(filter);
    }

    private static QFilter withSource(QFilter filter, String source) {
        // A blank source adds no condition and returns the filter unchanged, which may be null.
        return StringUtils.isBlank(source) ? filter : and(filter, new QFilter("source", "=", source));
    }

    private static QFilter and(QFilter a, QFilter b) {
        // Treats null as no condition, so a chain of conditions can start from null.
        return a == null ? b : a.and(b);
    }

    private static Set<PmmCategoryMappingInfo> query(QFilter filter) {
        Set<PmmCategoryMappingInfo> res = new LinkedHashSet<>();
        // The filter must not be null, and each caller checks this first. Rows come ordered by id,
        // and the LinkedHashSet keeps that order.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, FIELDS, filter.toArray(), "id")) {
            PmmCategoryMappingInfo info = new PmmCategoryMappingInfo();
            info.setId(row.getLong("id"));
            info.setCategoryId(row.getLong("category"));
            info.setCategoryNumber(row.getString("category.number"));
            info.setCategoryName(row.getString("category.name"));
            info.setEcClassNo(row.getString("ecclassno"));
            info.setEcClassName(row.getString("ecclassname"));
            info.setSource(row.getString("source"));
            res.add(info);
        }
        return res;
    }
}
