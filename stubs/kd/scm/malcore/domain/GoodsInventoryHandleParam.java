// Stand-in for kd.scm.malcore (mall core module): inventory lock/change request.
package kd.scm.malcore.domain;

import java.util.ArrayList;
import java.util.List;

public class GoodsInventoryHandleParam {
    private String lockid;
    private boolean isoversold;
    private boolean shared;
    private List<GoodsInventoryHandleSku> skuList = new ArrayList<>();

    public String getLockid() { return lockid; }
    public void setLockid(String lockid) { this.lockid = lockid; }
    public boolean getIsoversold() { return isoversold; }
    public void setIsoversold(boolean isoversold) { this.isoversold = isoversold; }
    public boolean getShared() { return shared; }
    public void setShared(boolean shared) { this.shared = shared; }
    public List<GoodsInventoryHandleSku> getSkuList() { return skuList; }
    public void setSkuList(List<GoodsInventoryHandleSku> skuList) { this.skuList = skuList; }
}
