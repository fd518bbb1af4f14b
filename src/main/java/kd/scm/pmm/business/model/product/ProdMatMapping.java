/*
 * Pairs a goods id with a material id as an immutable value.
 */
package kd.scm.pmm.business.model.product;

import java.util.Objects;

/**
 * @description 商品-物料映射
 */
public class ProdMatMapping {
    private final Long goodsId;
    private final Long materialId;

    public ProdMatMapping(Long goodsId, Long materialId) {
        this.goodsId = goodsId;
        this.materialId = materialId;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public Long getMaterialId() {
        return materialId;
    }

    /**
     * Two mappings are equal when both ids are equal, with null matching null, so a Set of them
     * holds each pair only once.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ProdMatMapping && Objects.equals(goodsId, ((ProdMatMapping) o).goodsId)
                && Objects.equals(materialId, ((ProdMatMapping) o).materialId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(goodsId, materialId);
    }
}
