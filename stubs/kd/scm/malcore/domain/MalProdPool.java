// Stand-in for kd.scm.malcore (mall core module): a goods pool row reference (pmm_prodpool id).
package kd.scm.malcore.domain;

public class MalProdPool {
    private Long id;

    public MalProdPool() {
    }

    public MalProdPool(Long id) {
        this.id = id;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
}
