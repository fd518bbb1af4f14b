/*
 * Resolves a service name to a class name through a static table filled once at class load.
 * getService instantiates the resolved class by reflection on every call, so each call returns a
 * fresh instance. One entry names a class in kd.scm.pmm; the rest get the kd.scm.pmm.service
 * prefix. Both an unknown name and a reflection failure surface as KDBizException.
 */
package kd.scm.pmm.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/** Registry the host reaches through DispatchServiceHelper.invokeBizService("scm", "pmm", name, ...). */
public class ServiceFactory {
    private static final Map<String, String> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IPmmProtocolService", "kd.scm.pmm.PmmProtocolServiceImpl");
        String[][] local = { { "IPmmCategoryMappingService", "PmmCategoryMappingServiceImpl" },
                { "PmmEcInitializeService", "PmmEcInitializeServiceImpl" },
                { "PmmEcIscSchemaManageService", "PmmEcIscSchemaManageServiceImpl" },
                { "IPmmGoodsInventoryService", "PmmGoodsInventoryServiceImpl" },
                { "IPmmGoodsSameRuleService", "PmmGoodsSameRuleServiceImpl" },
                { "PmmMainPageConfigService", "PmmMainPageConfigServiceImpl" },
                { "IPmmMatMappingService", "PmmMatMappingServiceImpl" },
                { "PmmProdObtainMService", "PmmProdObtainMServiceImpl" },
                { "PmmProdPoolPriceQueryService", "PmmProdPoolPriceQueryServiceImpl" },
                { "IPmmSelfGoodsUpgradeService", "PmmSelfGoodsUpgradeServiceImpl" },
                { "IPmmSrcContactToProtocolAfterConvertService", "PmmSrcContactToProtocolAfterConvertServiceImpl" } };
        for (String[] s : local) {
            // Each short class name in the local table is expanded to kd.scm.pmm.service.<name>;
            // IPmmProtocolService alone uses the full name put above.
            SERVICES.put(s[0], "kd.scm.pmm.service." + s[1]);
        }
    }

    public static Object getService(String serviceName) {
        String className = SERVICES.get(serviceName);
        // Names are matched exactly and case-sensitively, and no fallback lookup exists.
        if (className == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("服务%s未找到。", "ServiceFactory_0",
                    "scm-pmm-mservice", new Object[0]), serviceName));
        }
        try {
            // Needs an accessible no-argument constructor. Class.newInstance rethrows any
            // exception from that constructor as is, so such exceptions are not turned into
            // KDBizException by the catch below.
            return Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            // Only the message is kept, so the original exception type and stack trace are lost.
            throw new KDBizException(e.getMessage());
        }
    }
}
