/*
 * Holds one shared instance of each registered service implementation, keyed by its interface and
 * created when the class loads. serviceOf looks the instance up by interface, and an interface
 * that is not registered yields null.
 */
package kd.scm.pmm.business.service;

import java.util.HashMap;
import java.util.Map;

import kd.scm.pmm.business.service.impl.GoodsInventoryServiceImpl;
import kd.scm.pmm.business.service.impl.MainPageConfigDomainServiceImpl;
import kd.scm.pmm.business.service.impl.PmmProductObtainServiceImpl;

/**
 * @description pmm业务服务工厂：接口 -> 实现
 */
public class PmmBusinessServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(GoodsInventoryService.class, new GoodsInventoryServiceImpl());
        SERVICES.put(MainPageConfigDomainService.class, new MainPageConfigDomainServiceImpl());
        SERVICES.put(PmmProductObtainService.class, new PmmProductObtainServiceImpl());
    }

    /**
     * No instances are created; callers use serviceOf.
     */
    private PmmBusinessServiceFactory() {
    }

    public static <T> T serviceOf(Class<T> clazz) {
        return clazz.cast(SERVICES.get(clazz));
    }
}
