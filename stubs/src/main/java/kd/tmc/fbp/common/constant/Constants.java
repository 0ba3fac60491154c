// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

public class Constants {
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100");
}
