// Stand-in for kd.scm.malcore (mall core module): one inventory item: a sku (goods id) or an spu, and a quantity.
package kd.scm.malcore.domain;

import java.math.BigDecimal;

public class GoodsInventoryHandleSku {
    private Long sku;
    private Long spu;
    private BigDecimal qty;

    public Long getSku() { return sku; }
    public void setSku(Long sku) { this.sku = sku; }
    public Long getSpu() { return spu; }
    public void setSpu(Long spu) { this.spu = spu; }
    public BigDecimal getQty() { return qty; }
    public void setQty(BigDecimal qty) { this.qty = qty; }
}
