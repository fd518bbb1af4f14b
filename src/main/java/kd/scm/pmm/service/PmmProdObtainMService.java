/*
 * Declares building a search parameter from one product obtain rule id.
 */
package kd.scm.pmm.service;

import kd.scm.common.es.storage.EsSearchParam;

/** Product obtain rule. */
public interface PmmProdObtainMService {
    EsSearchParam getEsSearchParamByProdObtain(Long pmmProdObtainId);
}
