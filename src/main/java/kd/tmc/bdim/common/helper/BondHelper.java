package kd.tmc.bdim.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @描述 : 债券公共方法
 */
public class BondHelper {

    /**
     * The rate that converts an amount in currencyId into the base currency: 1 for the base
     * currency itself, else the exchange rate stored in bd_exrate (orgcur to cur).
     */
    public static BigDecimal getRate(Long currencyId, DynamicObject baseCurrency, DynamicObject org, String billNumber) {
        Object baseCurrencyId = baseCurrency.getPkValue();
        if (Long.valueOf(baseCurrencyId.toString()).equals(currencyId)) {
            return BigDecimal.ONE;
        }
        QFilter qFilter = new QFilter("orgcur", "=", currencyId).and("cur", "=", baseCurrencyId);
        DynamicObject exRate = QueryServiceHelper.queryOne("bd_exrate", "excval", qFilter.toArray());
        if (exRate == null || exRate.getBigDecimal("excval") == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("单据%s的币种未维护到本位币的汇率。", "BondHelper_0", "tmc-bdim-common"), billNumber));
        }
        return exRate.getBigDecimal("excval");
    }
}
