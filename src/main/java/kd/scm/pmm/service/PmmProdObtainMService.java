package kd.scm.pmm.service;

import kd.scm.common.es.storage.EsSearchParam;

/** Product obtain rule (J23). */
public interface PmmProdObtainMService {
    EsSearchParam getEsSearchParamByProdObtain(Long pmmProdObtainId);
}
