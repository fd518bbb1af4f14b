// Stand-in for kd.scm.common (search storage): one search filter condition (field, compare, value).
package kd.scm.common.es.storage;

public class EsFilterField {
    private String field;
    private String compare;
    private Object value;

    public EsFilterField() {
    }

    public EsFilterField(String field, String compare, Object value) {
        this.field = field;
        this.compare = compare;
        this.value = value;
    }

    public String getField() { return field; }
    public void setField(String field) { this.field = field; }
    public String getCompare() { return compare; }
    public void setCompare(String compare) { this.compare = compare; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
}
