// Stand-in for kd.scm.malcore (mall core module): same-style rule of a goods as search filters.
package kd.scm.malcore.domain;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.es.storage.EsFilterField;

public class GoodsSameRule {
    /** true: the filters find the same-style goods; false: they find the goods itself */
    private boolean sameStyle;
    private List<EsFilterField> filterFields = new ArrayList<>();

    public boolean isSameStyle() { return sameStyle; }
    public void setSameStyle(boolean sameStyle) { this.sameStyle = sameStyle; }
    public List<EsFilterField> getFilterFields() { return filterFields; }
    public void setFilterFields(List<EsFilterField> filterFields) { this.filterFields = filterFields; }
}
