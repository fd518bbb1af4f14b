// Stand-in for the kd.bos platform: kd.bos.coderule.api.CodeRuleInfo (a code rule row of t_cr_coderule).
package kd.bos.coderule.api;

public class CodeRuleInfo {

    private String number;
    private String bizObjectId;
    private String prefix;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBizObjectId() {
        return bizObjectId;
    }

    public void setBizObjectId(String bizObjectId) {
        this.bizObjectId = bizObjectId;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
