// Stand-in for kd.scm.malcore (mall core module): inventory of one goods (sku = pmm_prodmanage id).
package kd.scm.malcore.domain;

import java.math.BigDecimal;

public class GoodsInventory {
    private Long sku;
    private Long spu;
    /** available quantity */
    private BigDecimal qty = BigDecimal.ZERO;
    private BigDecimal lockQty = BigDecimal.ZERO;

    public Long getSku() { return sku; }
    public void setSku(Long sku) { this.sku = sku; }
    public Long getSpu() { return spu; }
    public void setSpu(Long spu) { this.spu = spu; }
    public BigDecimal getQty() { return qty; }
    public void setQty(BigDecimal qty) { this.qty = qty; }
    public BigDecimal getLockQty() { return lockQty; }
    public void setLockQty(BigDecimal lockQty) { this.lockQty = lockQty; }
}
