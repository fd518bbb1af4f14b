/*
 * Identifies a pmm_prodobtain record by id; a null id makes the lookup throw.
 */
package kd.scm.pmm.business.model.product;

/**
 * @description 商品获取规则(pmm_prodobtain)
 */
public class PmmProdObtain {
    private final Long id;

    public PmmProdObtain(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
