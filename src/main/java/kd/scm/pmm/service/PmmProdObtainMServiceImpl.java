/*
 * Builds the search-engine query parameters for one product-obtain record from its id alone.
 */
package kd.scm.pmm.service;

import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.pmm.business.model.product.PmmProdObtain;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;
import kd.scm.pmm.business.service.PmmProductObtainService;

public class PmmProdObtainMServiceImpl implements PmmProdObtainMService {

    /**
     * 获取ES查询条件
     */
    @Override
    public EsSearchParam getEsSearchParamByProdObtain(Long pmmProdObtainId) {
        // The service is looked up by interface from the factory, and only the id is wrapped in a
        // new PmmProdObtain.
        PmmProductObtainService mProdObtainService = PmmBusinessServiceFactory.serviceOf(PmmProductObtainService.class);
        return mProdObtainService.getEsSearchParamByProdObtain(new PmmProdObtain(pmmProdObtainId));
    }
}
