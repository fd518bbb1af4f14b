// Stand-in for kd.scm.malcore (mall core module): mall status of a pool goods.
package kd.scm.malcore.enums;

public enum MallStatusEnum {
    /** 待上架 */
    UNSOLD("0"),
    /** 已上架 */
    SOLD("1"),
    /** 已下架 */
    DOWNSHELF("2");

    private final String val;

    MallStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() { return val; }
}
