/*
 * Pairs each intermediary-type code with a display name; getName returns the localized name of the
 * constant whose code equals the argument, or null when no constant matches.
 */
package kd.tmc.bdim.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * @描述 : 中介机构类型
 */
public enum MidOrgType {
    UNDERWRITER("underwriter", "承销商"),
    LAWFIRM("lawfirm", "律师事务所"),
    ACCOUNTINGFIRM("accountingfirm", "会计师事务所"),
    RATINGAGENCY("ratingagency", "评级机构");

    private final String value;
    private final String name;

    MidOrgType(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public static String getName(String value) {
        for (MidOrgType type : values()) {
            if (type.value.equals(value)) {
                // The resource key is built from the ordinal, so reordering the constants changes
                // which key each name loads under.
                return ResManager.loadKDString(type.name, "MidOrgType_" + type.ordinal(), "tmc-bdim-common");
            }
        }
        return null;
    }
}
