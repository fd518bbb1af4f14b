package kd.scm.pmm.service;

import java.util.Date;

/** Self-purchase price history upgrade. */
public interface IPmmSelfGoodsUpgradeService {
    /**
     * Returns nothing, so any effect of a run shows only in stored data.
     */
    void selfGoodsUpgradeExecuteService(Date cfmdate);
}
