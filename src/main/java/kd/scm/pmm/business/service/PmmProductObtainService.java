/*
 * Turns a product obtain rule into the search condition for its goods.
 */
package kd.scm.pmm.business.service;

import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.pmm.business.model.product.PmmProdObtain;

public interface PmmProductObtainService {
    EsSearchParam getEsSearchParamByProdObtain(PmmProdObtain prodObtain);
}
