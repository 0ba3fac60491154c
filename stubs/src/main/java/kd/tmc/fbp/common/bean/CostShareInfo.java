// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;
import java.util.Date;

/** One period of a cost share schedule. */
public class CostShareInfo {
    private final Date startDate;
    private final Date endDate;
    private final int days;
    private final BigDecimal eiInterestAmt;
    private final BigDecimal aiInterestAmt;
    private BigDecimal amAmt;
    private final BigDecimal ytm;

    public CostShareInfo(Date startDate, Date endDate, int days, BigDecimal eiInterestAmt, BigDecimal aiInterestAmt,
            BigDecimal amAmt, BigDecimal ytm) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.days = days;
        this.eiInterestAmt = eiInterestAmt;
        this.aiInterestAmt = aiInterestAmt;
        this.amAmt = amAmt;
        this.ytm = ytm;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getDays() {
        return days;
    }

    /** The effective interest of the period: carrying amount x yield. */
    public BigDecimal getEiInterestAmt() {
        return eiInterestAmt;
    }

    /** The coupon interest of the period: amount x rate. */
    public BigDecimal getAiInterestAmt() {
        return aiInterestAmt;
    }

    /** The amount shared in the period. */
    public BigDecimal getAmAmt() {
        return amAmt;
    }

    public void setAmAmt(BigDecimal amAmt) {
        this.amAmt = amAmt;
    }

    public BigDecimal getYtm() {
        return ytm;
    }
}
