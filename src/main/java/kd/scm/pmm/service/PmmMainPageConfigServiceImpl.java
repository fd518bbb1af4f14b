/*
 * Returns main page configuration data as JSON strings. Both methods wrap the given id in a
 * MainPageConfig, ask MainPageConfigDomainService from PmmBusinessServiceFactory for the data, and
 * serialize that object with fastjson.
 */
package kd.scm.pmm.service;

import com.alibaba.fastjson.JSON;

import kd.scm.pmm.business.model.mainpageconfig.BaseMainPageConfigInfo;
import kd.scm.pmm.business.model.mainpageconfig.Floors;
import kd.scm.pmm.business.model.mainpageconfig.MainPageConfig;
import kd.scm.pmm.business.service.MainPageConfigDomainService;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;

/**
 * @description 主页面静态页托底方案
 */
public class PmmMainPageConfigServiceImpl implements PmmMainPageConfigService {

    /**
     * 获取主页面静态页托底数据floors(json)
     *
     * @param mainPageConfigId 主页面配置id(pmm_mainpageconfig.id)
     * @param pageid           页数
     * @param size             抓取页的大小
     * @return json
     */
    @Override
    public String getFloors(Long mainPageConfigId, int pageid, int size) {
        // pageid and size are passed on unchanged, so any paging is done by the domain service.
        Floors floors = PmmBusinessServiceFactory.serviceOf(MainPageConfigDomainService.class)
                .getFloors(new MainPageConfig(mainPageConfigId), pageid, size);
        // If the domain service returns null, fastjson yields the text "null" rather than
        // throwing.
        return JSON.toJSONString(floors);
    }

    /**
     * 获取主页面基础配置信息
     *
     * @param mainPageConfigId mainPageConfigId id
     * @return json 字符串
     */
    @Override
    public String getBaseMainPageConfig(Long mainPageConfigId) {
        BaseMainPageConfigInfo baseMainPageConfig = PmmBusinessServiceFactory.serviceOf(MainPageConfigDomainService.class)
                .getBaseMainPageConfig(new MainPageConfig(mainPageConfigId));
        // The serialized form follows the fields of BaseMainPageConfigInfo as fastjson writes
        // them.
        return JSON.toJSONString(baseMainPageConfig);
    }


}
