/*
 * Carries the id, number and name of a main page configuration.
 * MainPageConfigDomainServiceImpl.getBaseMainPageConfig fills it from the loaded
 * pmm_mainpageconfig record.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * @description 主页面基础配置信息
 */
public class BaseMainPageConfigInfo {
    private Long id;
    private String number;
    private String name;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
