/*
 * A modal form for recording the winning bidders of one intermediary selection bill, opened with
 * the custom parameters "pkid", "currencyid" and "midOrgType". beforeBindData loads the bill and
 * copies its "winningbidderentry" rows into the form's "entryentity", including the notice and
 * contract lists, and presets the currency. afterBindData then sets each row's
 * underwriter-category state and builds the type drop-down from the passed types. While the user
 * edits, a type change resets that row's category and organization, and the organization F7 is
 * filtered by the row's type. On OK, beforeClick rechecks the bill's audit status and validates
 * each row, then click copies the rows back, sets the call status and saves the bill.
 */
package kd.tmc.bdim.formplugin.intermediaryorgan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bdim.common.enums.MidOrgType;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @描述: 中标动作单据插件，用于回报中标人
 */
public class WinningBidderPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is attached only when the form has the organization field, so otherwise the
        // F7 filter below is never registered.
        BasedataEdit control = this.getControl("e_midorgname");
        if (control != null) {
            control.addBeforeF7SelectListener(this);
        }
        // Registers the OK button so that both beforeClick and click receive its events.
        addClickListeners("btnok");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        // The row being edited; the filter uses that row's own type, so each row can look up a
        // different kind of organization.
        int index = beforeF7SelectEvent.getRow();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        switch (key) {
            case "e_midorgname":
                // 动态F7过滤：中介机构类型
                DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection("entryentity");
                DynamicObject entry = entities.get(index);
                String eMidOrgTypeWin = entry.getString("e_midorgtypewin");
                // Restricts the organization list to records whose "orgtype" equals the row's
                // type, so a row typed "underwriter" offers only matching records.
                QFilter qFilter = new QFilter("orgtype", "=", eMidOrgTypeWin);
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                // Added to the list's existing filters rather than replacing them.
                showParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;
            default:
                break;

        }

    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        Control source = (Control)e.getSource();
        String key = source.getKey();
        int rowIndex = e.getRowIndex();
        Object value = e.getValue();
        // A cleared fee is written back as zero instead of staying empty, and the cell is redrawn
        // so the user sees 0 at once.
        if ("e_fee".equals(key) && (value == null)) {
            this.getModel().setValue("e_fee", BigDecimal.ZERO,rowIndex);
            this.getView().updateView(key, rowIndex);
        }
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取主键id
        Object pkId = this.getView().getFormShowParameter().getCustomParam("pkid");
        // Without a bill id there is nothing to load, and the form keeps its default rows.
        if (EmptyUtil.isEmpty(pkId)) {
            return;
        }
        DynamicObject selectBill = TmcDataServiceHelper.loadSingle(pkId, "bdim_intermediaryselect");
        DynamicObjectCollection winningBidderEntries = selectBill.getDynamicObjectCollection("winningbidderentry");
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");

        // 回填时，传递币种
        Object currencyId = this.getView().getFormShowParameter().getCustomParam("currencyid");
        Long currency = null;
        if (EmptyUtil.isNoEmpty(currencyId)) {
            currency = Long.parseLong(currencyId.toString());
        }
        this.getModel().setValue("currency", currency);

        // The form's rows are cleared only when the bill already has reported winners; a bill
        // reporting for the first time keeps the rows the form starts with.
        if (winningBidderEntries.size() != 0) {
            entryEntities.clear();
        }
        // 根据winningEntries 填充分录信息
        int i = 0;
        for (DynamicObject entry : winningBidderEntries) {
            DynamicObject entryEntity = entryEntities.addNew();
            entryEntity.set("seq", i++);
            entryEntity.set("e_midorgtypewin",entry.get("e_midorgtypewin"));
            entryEntity.set("e_underwritertypewin",entry.get("e_underwritertypewin"));
            entryEntity.set("e_midorgname", entry.get("e_midorgname"));
            entryEntity.set("e_openingdatewin", entry.get("e_openingdatewin"));
            entryEntity.set("e_fee", entry.get("e_fee"));
            entryEntity.set("e_feerate", entry.get("e_feerate"));
            DynamicObjectCollection eBidWinningNoticeEntry = entry.getDynamicObjectCollection("e_bidwinningnotice");
            DynamicObjectCollection noticeEntryEntity = entryEntity.getDynamicObjectCollection("e_bidwinningnotice");
            // Each list is rebuilt by copying every "fbasedataid" into a new sub-row, so the form
            // gets its own sub-rows instead of the bill's.
            noticeEntryEntity.clear();
            for (DynamicObject bidWinningNoticeEntry : eBidWinningNoticeEntry) {
                noticeEntryEntity.addNew().set("fbasedataid",bidWinningNoticeEntry.get("fbasedataid"));
            }
            DynamicObjectCollection eContractEntry = entry.getDynamicObjectCollection("e_contract");
            DynamicObjectCollection eContractEntryEntity = entryEntity.getDynamicObjectCollection("e_contract");
            eContractEntryEntity.clear();
            for (DynamicObject contractEntry : eContractEntry) {
                eContractEntryEntity.addNew().set("fbasedataid",contractEntry.get("fbasedataid"));
            }
            entryEntity.set("e_explainwin", entry.get("e_explainwin"));
        }
        // Redraws the grid so that rows added directly to the data collection appear.
        this.getView().updateView("entryentity");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Reapplies the underwriter-category rules to each row. The rows filled in beforeBindData
        // were set on the data objects directly and did not go through the type-change handling.
        DynamicObjectCollection entryEntity = getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            String eMidOrgType = entry.getString("e_midorgtypewin");
            midOrgTypeChange(eMidOrgType,i);
        }
        // 获取中介机构类型，填充下拉框的值
        Object midOrgType = this.getView().getFormShowParameter().getCustomParam("midOrgType");
        // The set passed by the list arrives in serialized form, so it is parsed back from JSON.
        // The drop-down then offers only the types found in the bill's selection entries, each
        // labelled by MidOrgType.getName.
        Set<String> midOrgTypeList = (Set<String>)SerializationUtils.fromJsonString(midOrgType.toString(), Set.class);
        ComboEdit midOrgTypeWin = this.getView().getControl("e_midorgtypewin");
        List<ComboItem> comboItems = new ArrayList<>(5);
        for (String mot : midOrgTypeList) {
            comboItems.add(new ComboItem(new LocaleString(MidOrgType.getName(mot)), mot));
        }
        midOrgTypeWin.setComboItems(comboItems);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        int iRow = changeData[0].getRowIndex();
        // Skips the change when the old and new values are the same object, for example when both
        // are null.
        if (newValue == oldValue) {
            return;
        }
        switch (key) {
            // Changing the type clears the underwriter category and the organization, because both
            // depend on it: the category applies only to underwriters, and the organization F7 is
            // filtered by type.
            case "e_midorgtypewin":
                midOrgTypeChange((String) newValue,iRow);
                this.getModel().setValue("e_underwritertypewin",null,iRow);
                this.getModel().setValue("e_midorgname",null, iRow);
                break;

        }

    }

    /**
     * "underwriter" makes the category required and enables it on this row; any other type
     * disables it there. The must-input flag is set on the control, while enabling is per row.
     */
    private void midOrgTypeChange(String newValue,int index) {
        Boolean isUnderWriter = "underwriter".equals(newValue);
        ((ComboEdit)this.getControl("e_underwritertypewin")).setMustInput(isUnderWriter);
        this.getView().setEnable(isUnderWriter, index, "e_underwritertypewin");
    }


    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Object source = evt.getSource();
        String key = ((Button) source).getKey();
        if ("btnok".equals(key)) {
            // Reloading the bill checks its current stored status rather than the status it had
            // when the dialog opened; a bill that is not audited blocks the save.
            Object pkId = this.getView().getFormShowParameter().getCustomParam("pkid");
            DynamicObject selectBill = TmcDataServiceHelper.loadSingle(pkId, "bdim_intermediaryselect");
            String billStatus = selectBill.getString("billstatus");
            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                evt.setCancel(true);
                this.getView().showTipNotification( ResManager.loadKDString("操作单据不为已审核状态，请检查。", "WinningBidderPlugin_5", "tmc-bdim-formplugin" ));
                return;
            }
            DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
            // Rows are checked in order, and the first failing rule cancels the click with a
            // message that counts rows from 1, so index 0 is reported as row 1.
            for (int i = 0; i < entryEntities.size(); i++) {
                DynamicObject entry = entryEntities.get(i);
                String eMidOrgTypeWin = entry.getString("e_midorgtypewin");
                String eUnderWriterTypeWin = entry.getString("e_underwritertypewin");
                if (EmptyUtil.isBlank(eMidOrgTypeWin)) {
                    evt.setCancel(true);
                    this.getView().showTipNotification( String.format(ResManager.loadKDString("第%s行：请填写”中介机构类型“。", "WinningBidderPlugin_4", "tmc-bdim-formplugin" ), i+1));
                    return;
                }
                // The category is required only on underwriter rows, in line with
                // midOrgTypeChange.
                if ("underwriter".equals(eMidOrgTypeWin) && EmptyUtil.isBlank(eUnderWriterTypeWin)) {
                    evt.setCancel(true);
                    this.getView().showTipNotification( String.format(ResManager.loadKDString("第%s行：”中介机构类型“为承销商时，”承销商类别“必填。", "WinningBidderPlugin_0", "tmc-bdim-formplugin" ), i+1));
                    return;
                }
                DynamicObject eMidOrgName = entry.getDynamicObject("e_midorgname");
                if (eMidOrgName == null) {
                    evt.setCancel(true);
                    this.getView().showTipNotification( String.format(ResManager.loadKDString("第%s行：请填写“机构名称”。", "WinningBidderPlugin_1", "tmc-bdim-formplugin" ), i+1));
                    return;
                }
                Date eOpeningDateWin = entry.getDate("e_openingdatewin");
                if (EmptyUtil.isEmpty(eOpeningDateWin)) {
                    evt.setCancel(true);
                    this.getView().showTipNotification( String.format(ResManager.loadKDString("第%s行：请填写“开标日期”。", "WinningBidderPlugin_2", "tmc-bdim-formplugin" ), i+1));
                    return;
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (StringUtils.equals("btnok", control.getKey())) {
            //  获取主键id
            Object pkId = this.getView().getFormShowParameter().getCustomParam("pkid");
            DynamicObject selectBill = TmcDataServiceHelper.loadSingle(pkId, "bdim_intermediaryselect");
            DynamicObjectCollection winningBidderEntries = selectBill.getDynamicObjectCollection("winningbidderentry");
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // 根据entryEntity 填充winningBidderEntry 信息
            winningBidderEntries.clear();
            int i = 0;
            for (DynamicObject entry : entryEntity) {
                DynamicObject winningBidderEntry = winningBidderEntries.addNew();
                winningBidderEntry.set("seq", i++);
                winningBidderEntry.set("e_midorgtypewin",entry.get("e_midorgtypewin"));
                winningBidderEntry.set("e_underwritertypewin",entry.get("e_underwritertypewin"));
                winningBidderEntry.set("e_midorgname", entry.get("e_midorgname"));
                winningBidderEntry.set("e_openingdatewin", entry.get("e_openingdatewin"));
                winningBidderEntry.set("e_fee", entry.get("e_fee"));
                winningBidderEntry.set("e_feerate", entry.get("e_feerate"));
                DynamicObjectCollection eBidWinningNoticeEntry = entry.getDynamicObjectCollection("e_bidwinningnotice");
                DynamicObjectCollection noticeEntryEntity = winningBidderEntry.getDynamicObjectCollection("e_bidwinningnotice");
                noticeEntryEntity.clear();
                for (DynamicObject bidWinningNoticeEntry : eBidWinningNoticeEntry) {
                    noticeEntryEntity.addNew().set("fbasedataid",bidWinningNoticeEntry.get("fbasedataid"));
                }
                DynamicObjectCollection eContractEntry = entry.getDynamicObjectCollection("e_contract");
                DynamicObjectCollection eContractEntryEntity = winningBidderEntry.getDynamicObjectCollection("e_contract");
                eContractEntryEntity.clear();
                for (DynamicObject contractEntry : eContractEntry) {
                    eContractEntryEntity.addNew().set("fbasedataid",contractEntry.get("fbasedataid"));
                }
                winningBidderEntry.set("e_explainwin", entry.get("e_explainwin"));
            }
            // 根据分录是否为空，设置回报状态
            if (entryEntity.size() == 0) {
                selectBill.set("callbizstatus", "calling");
            } else {
                selectBill.set("callbizstatus", "called");
            }
            // The bill is saved with its new entries and status before the dialog closes, and
            // closing fires the list's close callback and refresh.
            SaveServiceHelper.save(new DynamicObject[]{selectBill});
            this.getView().close();
        }

    }
}
