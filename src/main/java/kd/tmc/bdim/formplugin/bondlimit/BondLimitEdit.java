/*
 * Drives the bond limit edit form. It keeps the available amount and expiry date in step with
 * edits, narrows the country picker by the chosen region, and opens an entry row's source bill
 * through a hyperlink. The fromchange custom parameter acts as a shared switch: beforeBindData
 * shows only the update button for it, and checkIsFromChange skips the status-based locking of
 * fs_baseinfo for it after binding and after each successful operation. Update goes through only
 * when the data changed and updateValidate finds no broken rule.
 */
package kd.tmc.bdim.formplugin.bondlimit;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.bdim.common.helper.CountryHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

import org.apache.commons.lang.time.DateUtils;

/**
 * @描述 : 额度维护-编辑页面
 */
public class BondLimitEdit extends AbstractBillPlugIn implements HyperLinkClickListener, BeforeF7SelectListener {

    /**
     * hyperLinkClick and beforeF7Select fire only for controls registered here. The country
     * control is null-checked because the layout may lack it, while the entry grid is used without
     * a check.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = getView().getControl("entry");
        entryGrid.addHyperClickListener(this);
        BasedataEdit control = getControl("country");
        if (control != null) {
            control.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only the country key is handled; other F7 controls open with no extra filter.
        switch (key) {
            case "country":
                String regions = (String) this.getModel().getValue("regions");
                QFilter qFilter;
                // mainland maps to the China filter, hmt to the HMT filter, and any other value,
                // including null, to the overseas filter.
                if ("mainland".equals(regions)) {
                    qFilter = CountryHelper.getChinaFilter();
                } else if ("hmt".equals(regions)) {
                    qFilter = CountryHelper.getHMTFilter();
                } else {
                    qFilter = CountryHelper.getOverSeasFilter();
                }
                ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                // Appends to the picker's existing filter list rather than replacing it, so
                // filters added elsewhere still apply.
                showParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;
        }
    }
    
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 默认国家为中国
        String regions = (String) this.getModel().getValue("regions");
        // Only a new bill whose region is already mainland gets a default country: the id of the
        // bd_country row matched by the China filter, or null if no row matches.
        if ("mainland".equals(regions)) {
            DynamicObject china = QueryServiceHelper.queryOne("bd_country", "id", new QFilter[]{CountryHelper.getChinaFilter()});
            this.getModel().setValue("country", china != null ? china.get("id") : null);
            
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Runs after every bind so that fs_baseinfo enablement reflects the loaded status.
        super.afterBindData(e);
        checkIsFromChange();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String property = e.getProperty().getName();
        switch (property) {
            // Any of the three amounts recomputes availamt, so all three must be non-null. For
            // example, 1000 - 300 - 200 = 500.
            case "totalamt":
            case "usedamt":
            case "advanceamt":
                BigDecimal totalAmt = (BigDecimal) this.getModel().getValue("totalamt");
                BigDecimal usedAmt = (BigDecimal) this.getModel().getValue("usedamt");
                BigDecimal advanceAmt = (BigDecimal) this.getModel().getValue("advanceamt");
                this.getModel().setValue("availamt", totalAmt.subtract(usedAmt).subtract(advanceAmt));
                break;
            // Expiry defaults to two years after the effect date, and the minimum selectable
            // expiry is the next day, so the picker cannot offer a date on or before the effect
            // date. Clearing the effect date leaves both settings as they were.
            case "effectdate":
                Date effectDate = (Date) this.getModel().getValue("effectdate");
                if (effectDate != null) {
                    this.getModel().setValue("expirydate", DateUtils.addYears(effectDate, 2));
                    DateEdit expiryDate = getControl("expirydate");
                    expiryDate.setMinDate(DateUtils.addDays(effectDate, 1));
                }
                break;
            case "regions":
                // Takes the new value from the first change-set entry. mainland re-queries China
                // as afterCreateNewData does; any other region clears country so that a country
                // from the old region is not kept.
                String newValue = (String) e.getChangeSet()[0].getNewValue();
                if ("mainland".equals(newValue)) {
                    DynamicObject china = QueryServiceHelper.queryOne("bd_country", "id", new QFilter[]{CountryHelper.getChinaFilter()});
                    this.getModel().setValue("country", china != null ? china.get("id") : null);
                } else {
                    this.getModel().setValue("country", null);
                }
                break;
            default:
                break;
        }
    }

    public void afterCopyData(EventObject e) {
        // Clears every row of the entry grid, whose rows reference source bills through
        // limitbilltype and limitbillid, so a copied limit starts without the source bill rows.
        this.getModel().deleteEntryData("entry");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // The clicked row's limitbilltype is used as the form id and its limitbillid as the
        // primary key, and the bill opens read-only in a new main tab.
        int rowIndex = event.getRowIndex();
        String billentity = (String) this.getModel().getValue("limitbilltype", rowIndex);
        BillShowParameter param = new BillShowParameter();
        param.setFormId(billentity);
        param.setPkId(this.getModel().getValue("limitbillid", rowIndex));
        param.setStatus(OperationStatus.VIEW);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(param);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 从变更进入编辑页面时，只显示修改按钮，其他操作隐藏
        super.beforeBindData(e);
        FormShowParameter showParameter = getView().getFormShowParameter();
        OperationStatus status = showParameter.getStatus();
        // Applies only in EDIT status, and only the presence of the fromchange key matters, not
        // its value.
        if (OperationStatus.EDIT == status) {
            Map<String, Object> paraMap = showParameter.getCustomParams();
            if (paraMap.containsKey("fromchange")) {
                getView().setVisible(Boolean.TRUE, "bar_update");
                getView().setVisible(Boolean.FALSE, "bar_audit", "bar_closelimit", "bar_print", "bar_refresh");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // Update proceeds only when the model has changes and updateValidate returns false; in
            // every other case it is cancelled after a tip. Example: unchanged data makes
            // isDataChanged false, which short-circuits past validation to the cancel.
            case "update":
                if (this.isDataChanged() && !this.updateValidate()) {
                    break;
                }
                args.setCancel(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult res = args.getOperationResult();
        // A null result is treated like a failure, and no relocking happens.
        if (res != null && res.isSuccess()) {
            checkIsFromChange();
        }
    }

    /**
     * Returns true when a rule is broken, after showing its tip, and the first failure ends the
     * checks. An expiry date equal to the effect date fails. Example: total 1000, used 600 and
     * advance 500 gives 1000 < 1100, so it returns true; a total equal to the sum passes. Dates
     * and amounts are read without null checks.
     */
    private boolean updateValidate() {
        Date effectDate = (Date) this.getModel().getValue("effectdate");
        Date expiryDate = (Date) this.getModel().getValue("expirydate");
        if (expiryDate.compareTo(effectDate) <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("生效日期必须小于失效日期。", "BondLimitEdit_1", "tmc-bdim-formplugin", new Object[]{}));
            return true;
        }
        BigDecimal totalAmt = (BigDecimal) this.getModel().getValue("totalamt");
        BigDecimal usedAmt = (BigDecimal) this.getModel().getValue("usedamt");
        BigDecimal advanceAmt = (BigDecimal) this.getModel().getValue("advanceamt");
        if (totalAmt.compareTo(usedAmt.add(advanceAmt)) < 0) {
            this.getView().showTipNotification(ResManager.loadKDString("总额度必须大于已用额度加上预占额度。", "BondLimitEdit_2", "tmc-bdim-formplugin", new Object[]{}));
            return true;
        }
        return false;
    }

    /**
     * Returns false, after a tip, when the model reports no change.
     */
    private boolean isDataChanged() {
        if (!this.getModel().getDataChanged()) {
            this.getView().showTipNotification(ResManager.loadKDString("数据没有发生变化，不需要保存。", "BondLimitEdit_3", "tmc-bdim-formplugin", new Object[]{}));
            return false;
        }
        return true;
    }
    
    /**
     * Outside the change flow, fs_baseinfo is editable only when status equals the SAVE value;
     * inside it, enablement is left as it is.
     */
    private void checkIsFromChange() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (!customParams.containsKey("fromchange")) {
            String status = (String) this.getModel().getValue("status");
            this.getView().setEnable(BillStatusEnum.SAVE.getValue().equals(status), "fs_baseinfo");
        }
    }

}
