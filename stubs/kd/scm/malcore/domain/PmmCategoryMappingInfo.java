// Stand-in for kd.scm.malcore (mall core module): one own-category to EC-category mapping (pmm_categorymapping).
package kd.scm.malcore.domain;

import java.util.Arrays;
import java.util.List;

public class PmmCategoryMappingInfo {
    private Long id;
    private Long categoryId;
    private String categoryNumber;
    private String categoryName;
    private String ecClassNo;
    private String ecClassName;
    private String source;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getCategoryId() { return categoryId; }
    public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
    public String getCategoryNumber() { return categoryNumber; }
    public void setCategoryNumber(String categoryNumber) { this.categoryNumber = categoryNumber; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getEcClassNo() { return ecClassNo; }
    public void setEcClassNo(String ecClassNo) { this.ecClassNo = ecClassNo; }
    public String getEcClassName() { return ecClassName; }
    public void setEcClassName(String ecClassName) { this.ecClassName = ecClassName; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }

    private List<Object> key() {
        return Arrays.asList(id, categoryId, categoryNumber, categoryName, ecClassNo, ecClassName, source);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PmmCategoryMappingInfo && key().equals(((PmmCategoryMappingInfo) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
