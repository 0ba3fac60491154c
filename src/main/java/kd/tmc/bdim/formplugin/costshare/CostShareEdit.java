/*
 * Keeps a cost share bill's amortization entry table in step with its linked bond bill and the
 * fields the user edits. createEntryDatas loads the bond bill and works out the fee total, an
 * initial amount and the loan rate. It asks CostShareServiceHelper for one row per period, and
 * batchCreateEntry writes those rows in one batch without changing the bill's modified flag. This
 * rebuild runs when a new bill is shown, after the calculation operation, and when the share
 * frequency changes. Adjustment edits recompute actual amounts through propertyChanged, and
 * setDefaultVal copies several header values into their h-prefixed fields after binding and after
 * audit.
 */
package kd.tmc.bdim.formplugin.costshare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.tmc.fbp.common.bean.CostShareInfo;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.helper.CostShareServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 费用分摊单编辑插件
 */
public class CostShareEdit extends AbstractBillPlugIn {
    @Override
    public void registerListener(EventObject e) {
        // Registering clearlab is what routes its clicks to click below.
        super.registerListener(e);
        this.addClickListeners("clearlab");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置默认值
        this.setDefaultVal();

        // Only a newly created bill gets generated rows here; a stored bill keeps the rows it was
        // saved with.
        if (OperationStatus.ADDNEW == this.getView().getFormShowParameter().getStatus()) {
            //新增时，默认生成费用摊销数据
            this.createEntryDatas();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // calculation rebuilds the rows, audit re-copies the h-prefixed fields, and unaudit runs
        // the refresh operation on the view.
        switch (args.getOperateKey()) {
            case "calculation":
                this.createEntryDatas();
                break;
            case "audit":
                //设置默认值
                this.setDefaultVal();
                break;
            case "unaudit":
                this.getView().invokeOperation("refresh");
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        // For the calculation operation only, puts isedit = "1" into the operation's option
        // variables before it executes.
        if ("calculation".equals(op.getOperateKey())) {
            op.getOption().setVariableValue("isedit", "1");
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if ("clearlab".equals(control.getKey())) {
            int entryRowCount = this.getModel().getEntryRowCount("entryentity");
            boolean isAdjust = false;
            // The scan stops at the first row whose adjustment EmptyUtil reports as non-empty; one
            // such row is enough to ask for confirmation.
            for (int i = 0; i < entryRowCount; i++) {
                BigDecimal adjustAmt = (BigDecimal) this.getModel().getValue("e_adjustmentamount", i);
                if (EmptyUtil.isNoEmpty(adjustAmt)) {
                    isAdjust = true;
                    break;
                }
            }
            // With no adjustment on any row, the user only gets a tip and nothing is changed.
            if (isAdjust) {
                this.getView().showConfirm(ResManager.loadKDString("将清空所有的摊销调整。", "CostShareEdit_0", "tmc-bdim-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo,
                        ConfirmTypes.Default,
                        new ConfirmCallBackListener("clearlab", this));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("未进行摊销调整。", "CostShareEdit_1", "tmc-bdim-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        // The reset runs only for the clearlab callback and only when the user answered Yes.
        if ("clearlab".equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            int entryRowCount = this.getModel().getEntryRowCount("entryentity");
            // The per-row writes sit between beginInit and endInit, and updateView then redraws
            // the entry grid once.
            this.getModel().beginInit();
            for (int i = 0; i < entryRowCount; i++) {
                this.getModel().setValue("e_adjustmentamount", 0, i);
                // Each actual amount is set straight back to its share amount; for example, share
                // 500 with adjustment 20 becomes actual 500 with adjustment 0.
                this.getModel().setValue("e_actualamount", this.getModel().getValue("e_shareamount", i), i);
            }
            this.getModel().endInit();
            this.getView().updateView("entryentity");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String prop = e.getProperty().getName();
        // Header adjustments, entry adjustments and frequency changes each go to a different
        // handler; other properties are ignored.
        switch (prop) {
            case "adjustmentamount":
                this.headAdjustmentamount();
                break;
            case "e_adjustmentamount":
                this.adjustAmount();
                break;
            case "sharefrequency":
                this.createEntryDatas();
                break;
        }

    }


    //分录调整金额改变
    private void adjustAmount() {
        // Works on the grid's current row, so it depends on the edited row being the focused one;
        // for example, share 1000.00 plus adjustment -50.00 gives actual 950.00.
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        BigDecimal shareAmt = (BigDecimal) this.getModel().getValue("e_shareamount", entryCurrentRowIndex);
        BigDecimal adjustAmt = (BigDecimal) this.getModel().getValue("e_adjustmentamount", entryCurrentRowIndex);
        this.getModel().setValue("e_actualamount", shareAmt.add(adjustAmt), entryCurrentRowIndex);
    }

    //表头实际摊销金额调整摊销金额改变
    private void headAdjustmentamount() {
        // The header actual amount is the header share amount plus the header adjustment.
        BigDecimal shareAmt = (BigDecimal) this.getModel().getValue("shareamount");
        BigDecimal adjustAmt = (BigDecimal) this.getModel().getValue("adjustmentamount");
        this.getModel().setValue("actualamount", shareAmt.add(adjustAmt));
    }

    //计算生成费用摊销数据
    private void createEntryDatas() {
        // sourcebillid is the id of the cfm_loanbill_bond bill, and only the listed fields are
        // loaded from it.
        Long bondId = (Long) this.getModel().getValue("sourcebillid");
        DynamicObject bondBill = TmcDataServiceHelper.loadSingle(bondId, "cfm_loanbill_bond", "productfactory,publishprice,ticketamt,bizdate,rateadjust_entry.ra_yearrate");
        DynamicObject factory = bondBill.getDynamicObject("productfactory");
        BigDecimal pubAmt = bondBill.getBigDecimal("publishprice");
        BigDecimal tickAmt = bondBill.getBigDecimal("ticketamt");

        Date startDate = (Date) this.getModel().getValue("bizdate");
        Date endDate = (Date) this.getModel().getValue("expiredate");
        String feeShareType = (String) this.getModel().getValue("freesharetype");

        // The period boundaries come from the bond's product factory, the bill's start and expiry
        // dates, and the selected share frequency.
        List<Pair<Date, Date>> dateList = CostShareServiceHelper.getDateList(factory, startDate, endDate, (String) this.getModel().getValue("sharefrequency"));

        BigDecimal amount = (BigDecimal) this.getModel().getValue("amount");

        DynamicObject org = (DynamicObject) this.getModel().getValue("company");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // The fee amount is looked up for the source bill, the company and the currency, with the
        // type string "bond".
        final BigDecimal feeAmount = CostShareServiceHelper.getFeeAmount((Long) this.getModel().getValue("sourcebillid"), org.getLong("id"), currency.getLong("id"), "bond");

        // The ratio of publish price to ticket amount is kept to 11 decimals with HALF_UP; for
        // example, 99.5 / 100 gives 0.99500000000.
        BigDecimal amtRate = pubAmt.divide(tickAmt, 11, RoundingMode.HALF_UP);
        BigDecimal shareAmt = CostShareServiceHelper.getActFeeTotalAmt(feeAmount, pubAmt, tickAmt, amount);
        //实际摊销费用总额
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "feeamount", shareAmt);
        // Initial amount = ratio × amount − fee; for example, 0.995 × 10,000,000 − 50,000 =
        // 9,900,000.
        BigDecimal initCcbAmt = amtRate.multiply(amount).subtract(feeAmount);

        String interestType = (String) this.getModel().getValue("interesttype");
        // For floating interest, loanrate is replaced by the year rate on the first rate-adjust
        // entry of the bond, and only when that collection is not empty.
        if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            DynamicObjectCollection rateAdjustEntries = bondBill.getDynamicObjectCollection("rateadjust_entry");
            if (EmptyUtil.isNoEmpty(rateAdjustEntries)) {
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "loanrate", rateAdjustEntries.get(0).getBigDecimal("ra_yearrate"));
            }
        }

        // loanrate is held as a percentage, so 3.5 becomes 0.035 before it is passed to the
        // helper.
        BigDecimal loanRate = ((BigDecimal) this.getModel().getValue("loanrate")).divide(Constants.ONE_HUNDRED);
        BasisEnum basisEnum = BasisEnum.getEnum((String) this.getModel().getValue("basis"));

        List<CostShareInfo> costShareInfoList = null;
        try {
            // For the straight share type, the fee total shareAmt replaces the bill amount as the
            // base that is spread over the periods.
            if (ShareTypeEnum.isStraight(feeShareType)) {
                amount = shareAmt;
            }
            costShareInfoList = CostShareServiceHelper.getCostShareList(dateList, amount, initCcbAmt, loanRate, basisEnum, currency.getInt("amtprecision"), feeShareType);
            // Tail differences at the currency's amount precision are settled against shareAmt, so
            // the rows add up to the fee total.
            CostShareServiceHelper.dealCurrencyTailDiff(costShareInfoList, shareAmt, currency.getInt("amtprecision"));
        } catch (KDBizException e) {
            // When either helper throws KDBizException, its message is shown and the existing
            // entry rows are left as they were.
            this.getView().showTipNotification(e.getMessage());
            return;
        }
        this.batchCreateEntry(costShareInfoList, feeShareType);
    }

    /*
     *批量创建分录数据
     */
    private void batchCreateEntry(List<CostShareInfo> costShareInfoList, String feeShareType) {
        // An empty or null result leaves the current entry rows in place instead of clearing them.
        if (EmptyUtil.isEmpty(costShareInfoList)) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        //保存当前修改状态
        boolean dataChanged = model.getDataChanged();
        //开始初始化数据、累计分录
        model.beginInit();
        // All existing rows are deleted first, so any manual adjustments are lost on every
        // rebuild.
        model.deleteEntryData("entryentity");
        TableValueSetter vs = new TableValueSetter();
        // The field order here must match the element order of each rowData array below.
        vs.addField("e_period");
        vs.addField("e_startdate");
        vs.addField("e_enddate");
        vs.addField("e_day");
        vs.addField("e_accrualinterest");
        vs.addField("e_payinterest");
        vs.addField("e_shareamount");
        vs.addField("e_actualamount");
        BigDecimal ytm = BigDecimal.ZERO;
        for (CostShareInfo info : costShareInfoList) {
            // Only the last row's ytm survives the loop, and that value is what feeds irr.
            ytm = info.getYtm();
            String startDateStr = DateUtils.formatString(info.getStartDate(), "yyyy-MM-dd");
            String endDateStr = DateUtils.formatString(info.getEndDate(), "yyyy-MM-dd");
            // The period label is the start and end dates, each as yyyy-MM-dd, joined by "-".
            // Share and actual amount both get the same amount, so a rebuilt row starts with no
            // adjustment.
            Object[] rowData = {startDateStr + "-" + endDateStr, info.getStartDate(), info.getEndDate(), info.getDays(), info.getEiInterestAmt(), info.getAiInterestAmt(), info.getAmAmt(), info.getAmAmt()};
            vs.addRow(rowData);
        }
        //批量创建分录
        model.batchCreateNewEntryRow("entryentity", vs);
        //初始化数据、累计分录添加完毕
        model.endInit();
        this.getView().updateView("entryentity");
        if (ShareTypeEnum.isInterest(feeShareType)) {
            // For the interest share type, irr is stored as a percentage; for example, a ytm of
            // 0.0412 becomes 4.12.
            model.setValue("irr", ytm.multiply(Constants.ONE_HUNDRED));
        }
        // Restoring the earlier flag means a rebuild alone does not mark the bill as modified.
        this.getModel().setDataChanged(dataChanged);
    }

    /**
     * 设置默认值
     */
    private void setDefaultVal() {
        //记录当前实体的修改状态
        boolean dataChanged = this.getModel().getDataChanged();
        // Each h-prefixed field receives the current value of its counterpart: freesharetype,
        // sharefrequency, irr and feeamount.
        this.getModel().setValue("hfreesharetype", this.getModel().getValue("freesharetype"));
        this.getModel().setValue("hsharefrequency", this.getModel().getValue("sharefrequency"));
        this.getModel().setValue("hirr", this.getModel().getValue("irr"));
        this.getModel().setValue("hfeeamount", this.getModel().getValue("feeamount"));
        //恢复实体的修改状态
        this.getModel().setDataChanged(dataChanged);
    }
}
