/*
 * Identifies a pmm_mainpageconfig record by id; a null id makes the lookups throw.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * @description 主页面配置(pmm_mainpageconfig)
 */
public class MainPageConfig {
    private final Long id;

    public MainPageConfig(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
