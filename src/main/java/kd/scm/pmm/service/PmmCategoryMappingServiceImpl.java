/*
 * Exposes lookups between this system's categories and external mall categories as a service. Each
 * method creates a new PmmCategoryMappingService, passes its arguments on unchanged and returns
 * that service's result as is. The class has no fields, so calls share no state here, and any
 * caching, filtering or empty-input handling happens in the business service.
 */
package kd.scm.pmm.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.PmmCategoryMappingInfo;
import kd.scm.pmm.business.service.PmmCategoryMappingService;

public class PmmCategoryMappingServiceImpl implements IPmmCategoryMappingService {

    /**
     * 通过云商城品类编码，匹配自己系统的品类映射集合
     *
     * @param classNos 云商城品类
     * @param source   外部来源
     * @return K系统品类与电商品类的映射关系
     */
    @Override
    public Map<String, PmmCategoryMappingInfo> getSelfCategoryMapByEc(Set<String> classNos, String source) {
        // A fresh business service instance is made on every call rather than kept in a field, so
        // concurrent callers never share an instance through this class.
        PmmCategoryMappingService pmmCategoryMappingService = new PmmCategoryMappingService();
        return pmmCategoryMappingService.getSelfCategoryMapByEc(classNos, source);
    }

    /**
     * 通过我方品类号，匹配和EC云商城品类映射集合
     *
     * @param classNos   我方品类
     * @return K云商城平台品类映射集合
     */
    @Override
    public Map<String, Set<PmmCategoryMappingInfo>> getEcCategoryMapBySelf(Set<String> classNos) {
        PmmCategoryMappingService pmmCategoryMappingService = new PmmCategoryMappingService();
        // Keys of the returned map are our own category numbers, and each maps to a set because
        // one own category can match several mall categories.
        return pmmCategoryMappingService.getEcCategoryMapBySelf(classNos);
    }


    /**
     * 品类的中文名称，获取品类
     *
     * @param classname  品类名称
     * @param searchText 模糊查询
     * @param source     外部来源
     * @return 匹配的品类映射记录
     */
    @Override
    public Set<PmmCategoryMappingInfo> getCategorysBySearchText(String classname, String searchText, String source) {
        PmmCategoryMappingService pmmCategoryMappingService = new PmmCategoryMappingService();
        // Both the exact name and the fuzzy search text are passed together with the source, and
        // the business service decides how they combine.
        return pmmCategoryMappingService.getCategorysBySearchText(classname, searchText, source);
    }

    /**
     * 自定义查询条件，查询品类集合
     *
     * @param list 自定义的查询条件
     * @return 品类映射对象集合
     */
    @Override
    public Set<PmmCategoryMappingInfo> getCategorySetCustomEsFilterFields(List<EsFilterField> list) {
        PmmCategoryMappingService pmmCategoryMappingService = new PmmCategoryMappingService();
        // The caller builds the whole filter as EsFilterField entries, and this method adds no
        // conditions of its own.
        return pmmCategoryMappingService.getCategorySetCustomEsFilterFields(list);
    }
}
