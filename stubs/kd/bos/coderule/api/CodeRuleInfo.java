// Stand-in for the kd.bos platform: kd.bos.coderule.api.CodeRuleInfo (a code rule row of t_cr_coderule).
package kd.bos.coderule.api;

public class CodeRuleInfo {

    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
