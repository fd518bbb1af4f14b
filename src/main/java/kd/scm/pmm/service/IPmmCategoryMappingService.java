/*
 * Declares category-mapping lookups between platform class numbers and own class numbers. The
 * lookups go by platform numbers and source, by own numbers, by name or search text with source,
 * and by a list of search filter fields.
 */
package kd.scm.pmm.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.PmmCategoryMappingInfo;

/** Category mapping queries. */
public interface IPmmCategoryMappingService {
    Map<String, PmmCategoryMappingInfo> getSelfCategoryMapByEc(Set<String> classNos, String source);

    Map<String, Set<PmmCategoryMappingInfo>> getEcCategoryMapBySelf(Set<String> classNos);

    Set<PmmCategoryMappingInfo> getCategorysBySearchText(String classname, String searchText, String source);

    Set<PmmCategoryMappingInfo> getCategorySetCustomEsFilterFields(List<EsFilterField> list);
}
