/*
 * Fills two labels on a home card with the summed total and available amounts of bdim_bond_limit
 * records. The records must belong to organizations the current user is authorized for, and must
 * be audited and enabled. refreshData converts each record into the current organization's base
 * currency with a rate from BondHelper, then shows the sums in units of ten thousand. It runs
 * after binding and again on the refresh button, and clicking either amount opens the
 * bdim_bond_limit list in a new main tab.
 */
package kd.tmc.bdim.formplugin.home;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.bdim.common.helper.BondHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AppHomeBondLimitPlugin extends AbstractBasePlugIn {

    /**
     * These are the columns read for each limit record; the loop uses currency, number, totalamt
     * and availamt.
     */
    private static String BDIM_BOND_LIMIT_SET = "id,number,currency,totalamt,availamt";
    /**
     * Used as the divisor, so the labels show amounts in ten-thousands.
     */
    private static BigDecimal TEN_THOUSAND = new BigDecimal("10000");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The two amount labels are registered as well, so clicking them opens the list.
        this.addClickListeners("btn_refresh", "total", "available");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        refreshData();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("btn_refresh".equals(key)) {
            refreshData();
            this.getView().showSuccessNotification(ResManager.loadKDString("刷新成功。", "AppHomeBondLimitPlugin_1", "tmc-bdim-formplugin", new Object[0]));
        } else if ("total".equals(key) || "available".equals(key)) {
            ListShowParameter fsp = new ListShowParameter();
            fsp.setBillFormId("bdim_bond_limit");
            fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(fsp);
        }
    }

    private void refreshData() {
        String appId = this.getView().getFormShowParameter().getAppId();
        // Authorized organization ids are looked up for the current user, the form's app, the
        // bdim_bond_limit entity and a fixed id string.
        List<Long> authorizedBankOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId,
                "bdim_bond_limit", "47150e89000000ac");
        //查询债券额度：有权限组织的额度；已审核；已启用
        QFilter qFilter = new QFilter("org", "in", authorizedBankOrgId)
                .and("status", "=", BillStatusEnum.AUDIT.getValue())
                .and("enable", "=", true);

        // The data set is closed on both the normal path and the missing-currency path.
        DataSet dataSet = QueryServiceHelper.queryDataSet("bondlimithome", "bdim_bond_limit",
                BDIM_BOND_LIMIT_SET, qFilter.toArray(), null);

        //当前组织
        DynamicObject currentOrg = TmcOrgDataHelper.getCurrentOrg();
        //当前组织本位币
        DynamicObject standardCurrency = TmcBusinessBaseHelper.getBaseCurrency(currentOrg.getLong("id"));
        // Without a base currency nothing can be converted, so the data set is closed before the
        // exception leaves the method.
        if (EmptyUtil.isEmpty(standardCurrency)) {
            dataSet.close();
            throw new KDBizException(ResManager.loadKDString("当前组织未设置本位币。", "AppHomeBondLimitPlugin_0", "tmc-bdim-formplugin", new Object[0]));
        }

        BigDecimal sumTotal = BigDecimal.ZERO;   //总金额
        BigDecimal sumAvailable = BigDecimal.ZERO;  //可用金额
        Iterator<Row> iterator = dataSet.iterator();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            Long currencyId = row.getLong("currency");
            String number = row.getString("number");
            //币种转换
            BigDecimal rate = BondHelper.getRate(currencyId, standardCurrency, currentOrg, number);

            BigDecimal totalAmt = row.getBigDecimal("totalamt");
            BigDecimal availAmt = row.getBigDecimal("availamt");
            // A record with an empty total or available amount adds nothing to that sum, and its
            // other amount is still counted.
            if (EmptyUtil.isNoEmpty(totalAmt)) {
                sumTotal = sumTotal.add(totalAmt.multiply(rate));
            }
            if (EmptyUtil.isNoEmpty(availAmt)) {
                sumAvailable = sumAvailable.add(availAmt.multiply(rate));
            }
        }
        dataSet.close();

        // Truncates rather than rounds; for example, 123,456,789 becomes 12345.67.
        sumTotal = sumTotal.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_DOWN);
        sumAvailable = sumAvailable.divide(TEN_THOUSAND, 2, BigDecimal.ROUND_DOWN);
        //向用户展示
        Label totalLabel = this.getView().getControl("total");
        totalLabel.setText(sumTotal.toString());
        Label availLabel = this.getView().getControl("available");
        availLabel.setText(sumAvailable.toString());
    }

}
