// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.CostShareInfo;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.ShareTypeEnum;

/** Builds cost share schedules: the periods, the total to share and each period's share. */
public class CostShareServiceHelper {
    /** Share frequency codes and the months each period spans. */
    private static final Map<String, Integer> FREQUENCY_MONTHS = Map.of("month", 1, "quarter", 3, "halfyear", 6, "year", 12);
    private static final MathContext MC = MathContext.DECIMAL128;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** Consecutive periods from start to end, one per frequency step; the last one ends at end. */
    public static List<Pair<Date, Date>> getDateList(DynamicObject productFactory, Date startDate, Date endDate, String frequency) {
        Integer months = FREQUENCY_MONTHS.get(frequency);
        if (months == null) {
            throw new KDBizException(ResManager.loadKDString("不支持的摊销频率：", "CostShareServiceHelper_0", "tmc-fbp-business") + frequency);
        }
        List<Pair<Date, Date>> periods = new ArrayList<>();
        Date start = startDate;
        for (int i = 1; start.before(endDate); i++) {
            Date end = DateUtils.addMonths(startDate, i * months);
            end = end.before(endDate) ? end : endDate;
            periods.add(Pair.of(start, end));
            start = end;
        }
        return periods;
    }

    /** The sum of the fees (cfm_feebill) stored for the source bill, org and currency. */
    public static BigDecimal getFeeAmount(Long sourceBillId, Long orgId, Long currencyId, String bizType) {
        QFilter filter = new QFilter("sourcebillid", "=", sourceBillId).and("org", "=", orgId)
                .and("currency", "=", currencyId).and("biztype", "=", bizType);
        return QueryServiceHelper.query("cfm_feebill", "amount", filter.toArray()).stream()
                .map(row -> row.getBigDecimal("amount")).filter(a -> a != null).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** The total to share: the fees plus the issue discount, fee + amount x (1 - price / face). */
    public static BigDecimal getActFeeTotalAmt(BigDecimal feeAmount, BigDecimal publishPrice, BigDecimal ticketAmt, BigDecimal amount) {
        BigDecimal discount = BigDecimal.ONE.subtract(publishPrice.divide(ticketAmt, 11, RoundingMode.HALF_UP));
        return feeAmount.add(amount.multiply(discount));
    }

    /**
     * The share of each period. Straight line spreads amount (the total to share) by days. The
     * interest method solves the yield that takes the carrying amount from initCarrying to amount:
     * each period shares effective interest (carrying x yield) less coupon interest (amount x rate).
     */
    public static List<CostShareInfo> getCostShareList(List<Pair<Date, Date>> periods, BigDecimal amount, BigDecimal initCarrying,
            BigDecimal rate, BasisEnum basis, int precision, String shareType) {
        if (periods.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("没有可摊销的期间。", "CostShareServiceHelper_1", "tmc-fbp-business"));
        }
        List<CostShareInfo> list = new ArrayList<>();
        if (ShareTypeEnum.isStraight(shareType)) {
            long totalDays = periods.stream().mapToLong(CostShareServiceHelper::days).sum();
            for (Pair<Date, Date> period : periods) {
                int days = days(period);
                BigDecimal share = amount.multiply(BigDecimal.valueOf(days)).divide(BigDecimal.valueOf(totalDays), MC);
                list.add(new CostShareInfo(period.getLeft(), period.getRight(), days, BigDecimal.ZERO, BigDecimal.ZERO, share, BigDecimal.ZERO));
            }
            return list;
        }
        BigDecimal yearDays = BigDecimal.valueOf(basis.getYearDays());
        BigDecimal low = BigDecimal.ZERO;
        BigDecimal high = BigDecimal.ONE;
        if (carrying(periods, amount, initCarrying, rate, low, yearDays, null).compareTo(amount) > 0
                || carrying(periods, amount, initCarrying, rate, high, yearDays, null).compareTo(amount) < 0) {
            throw new KDBizException(ResManager.loadKDString("无法求得实际利率。", "CostShareServiceHelper_2", "tmc-fbp-business"));
        }
        for (int i = 0; i < 100; i++) {
            BigDecimal mid = low.add(high).divide(BigDecimal.valueOf(2), MC);
            if (carrying(periods, amount, initCarrying, rate, mid, yearDays, null).compareTo(amount) < 0) {
                low = mid;
            } else {
                high = mid;
            }
        }
        carrying(periods, amount, initCarrying, rate, high.setScale(12, RoundingMode.HALF_UP), yearDays, list);
        return list;
    }

    /** The carrying amount after the last period at the given yield; fills rows when given. */
    private static BigDecimal carrying(List<Pair<Date, Date>> periods, BigDecimal amount, BigDecimal carrying, BigDecimal rate,
            BigDecimal ytm, BigDecimal yearDays, List<CostShareInfo> rows) {
        for (Pair<Date, Date> period : periods) {
            int days = days(period);
            BigDecimal yearPart = BigDecimal.valueOf(days).divide(yearDays, MC);
            BigDecimal coupon = amount.multiply(rate).multiply(yearPart, MC);
            BigDecimal effective = carrying.multiply(ytm).multiply(yearPart, MC);
            BigDecimal share = effective.subtract(coupon);
            carrying = carrying.add(share);
            if (rows != null) {
                rows.add(new CostShareInfo(period.getLeft(), period.getRight(), days, effective, coupon, share, ytm));
            }
        }
        return carrying;
    }

    private static int days(Pair<Date, Date> period) {
        return (int) Math.round((period.getRight().getTime() - period.getLeft().getTime()) / (double) DAY_MILLIS);
    }

    /** Rounds each share to the currency's precision and puts the remainder on the last row. */
    public static void dealCurrencyTailDiff(List<CostShareInfo> list, BigDecimal total, int precision) {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < list.size() - 1; i++) {
            CostShareInfo info = list.get(i);
            info.setAmAmt(info.getAmAmt().setScale(precision, RoundingMode.HALF_UP));
            sum = sum.add(info.getAmAmt());
        }
        CostShareInfo last = list.get(list.size() - 1);
        last.setAmAmt(total.setScale(precision, RoundingMode.HALF_UP).subtract(sum));
    }
}
