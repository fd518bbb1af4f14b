/*
 * Reads a main page configuration either as one page of floors, with pageid counted from 1, or as
 * its id, number and name.
 */
package kd.scm.pmm.business.service;

import kd.scm.pmm.business.model.mainpageconfig.BaseMainPageConfigInfo;
import kd.scm.pmm.business.model.mainpageconfig.Floors;
import kd.scm.pmm.business.model.mainpageconfig.MainPageConfig;

public interface MainPageConfigDomainService {
    Floors getFloors(MainPageConfig config, int pageid, int size);

    BaseMainPageConfigInfo getBaseMainPageConfig(MainPageConfig config);
}
