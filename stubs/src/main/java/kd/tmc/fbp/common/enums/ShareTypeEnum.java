// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.common.enums;

/** How a cost is shared over the periods: by days (straight line) or by the effective interest. */
public enum ShareTypeEnum {
    STRAIGHT("straight"), INTEREST("interest");

    private final String value;

    ShareTypeEnum(String value) {
        this.value = value;
    }

    public static boolean isStraight(String value) {
        return STRAIGHT.value.equals(value);
    }

    public static boolean isInterest(String value) {
        return INTEREST.value.equals(value);
    }
}
