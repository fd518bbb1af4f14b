// Stand-in for the kd.scm.common module: kd.scm.common.ecapi.enums.EcPlatformEnum (e-commerce platforms).
package kd.scm.common.ecapi.enums;

public enum EcPlatformEnum {

    ECPLATFORM_JD("jd", "京东"),
    ECPLATFORM_SN("sn", "苏宁"),
    ECPLATFORM_ZKH("zkh", "震坤行");

    private final String val;
    private final String name;

    EcPlatformEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    /** The platform of that value; null when none. */
    public static EcPlatformEnum fromVal(String val) {
        for (EcPlatformEnum e : values()) {
            if (e.val.equals(val)) {
                return e;
            }
        }
        return null;
    }
}
