package kd.scm.pmm.service;

/** Main page config (J18, J19). */
public interface PmmMainPageConfigService {
    String getFloors(Long mainPageConfigId, int pageid, int size);

    String getBaseMainPageConfig(Long mainPageConfigId);
}
