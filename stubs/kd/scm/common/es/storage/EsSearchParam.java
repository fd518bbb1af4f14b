// Stand-in for kd.scm.common (search storage): a goods search request (filter fields, keyword).
package kd.scm.common.es.storage;

import java.util.ArrayList;
import java.util.List;

public class EsSearchParam {
    private List<EsFilterField> filterFields = new ArrayList<>();
    private String keyword;

    public List<EsFilterField> getFilterFields() { return filterFields; }
    public void setFilterFields(List<EsFilterField> filterFields) { this.filterFields = filterFields; }
    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
}
