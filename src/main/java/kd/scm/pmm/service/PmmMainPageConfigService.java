/*
 * Declares paged floor listing and a base lookup for one main page config.
 */
package kd.scm.pmm.service;

/** Main page config. */
public interface PmmMainPageConfigService {
    String getFloors(Long mainPageConfigId, int pageid, int size);

    String getBaseMainPageConfig(Long mainPageConfigId);
}
