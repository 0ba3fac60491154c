// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.common.enums;

/** The interest basis: how many days a year counts. */
public enum BasisEnum {
    ACT_360("act360", 360), ACT_365("act365", 365);

    private final String value;
    private final int yearDays;

    BasisEnum(String value, int yearDays) {
        this.value = value;
        this.yearDays = yearDays;
    }

    public int getYearDays() {
        return yearDays;
    }

    public static BasisEnum getEnum(String value) {
        for (BasisEnum basis : values()) {
            if (basis.value.equals(value)) {
                return basis;
            }
        }
        return null;
    }
}
