/*
 * Drives the intermediary-selection bill form. It narrows two lookup lists, defaults the currency,
 * keeps each row's underwriter-type field in step with that row's intermediary type, and checks
 * the order of bid dates. Rows sit in two entries, selectentry for underwriters and
 * winningbidderentry for winning bidders. midOrgTypeChange serves both entries through the field
 * key it is given: afterBindData applies it to every loaded row, and propertyChanged applies it to
 * one changed row and clears values tied to the old type. Posted date edits are checked before
 * they reach the model, and the bill is reloaded after a successful save, unsubmit or unaudit.
 */
package kd.tmc.bdim.formplugin.intermediaryorgan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.bdim.common.enums.MidOrgType;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 中介机构选择表单插件
 * 
 */
public class IntermediarySelectEdit  extends AbstractBillPlugIn implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //为金融产品注册F7
        BasedataEdit finProduct = this.getControl("finproduct");
        finProduct.addBeforeF7SelectListener(this);
        BasedataEdit control = this.getControl("e_midorgname");
        if (control != null) {
            control.addBeforeF7SelectListener(this);
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        QFilter qFilter=null;

        // The product lookup lists only products whose finance source is bond.
        if("finproduct".equals(name)){
            qFilter = new QFilter("finsource", "=", "bond");
        } else if("e_midorgname".equals(name)){
            // The bidder-name lookup is limited to intermediaries of the type chosen in the same
            // winning-bidder row, found by the event's row index.
            DynamicObject dataEntity = getModel().getDataEntity(true);
            // 当前行
            int index = beforeF7SelectEvent.getRow();
            DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection("winningbidderentry");
            DynamicObject entry = entities.get(index);
            String eMidOrgTypeWin = entry.getString("e_midorgtypewin");
            qFilter = new QFilter("orgtype","=",eMidOrgTypeWin);
        }
        showParameter.getListFilterParameter().getQFilters().add(qFilter);
    }

    @Override
    public void afterCreateNewData(EventObject e){
        super.afterCreateNewData(e);
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (org != null) {
            // A new bill starts with the base currency of its organization; with no organization,
            // the currency stays unset.
            DynamicObject currency = TmcBusinessBaseHelper.getCasBaseCurrency((Long) org.getPkValue());
            this.getModel().setValue("currency", currency);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        //承销机构
        DynamicObjectCollection selectEntry = this.getModel().getEntryEntity("selectentry");
        // Enable and required state are view settings, so they are set again for each loaded row
        // to match its stored type.
        for (int i = 0; i < selectEntry.size(); i++) {
            DynamicObject entry = selectEntry.get(i);
            String eMidOrgType = entry.getString("e_midorgtype");
            this.midOrgTypeChange(eMidOrgType, i,"e_underwritertype");
        }
        //中标机构
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("winningbidderentry");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            String eMidOrgType = entry.getString("e_midorgtypewin");
            this.midOrgTypeChange(eMidOrgType, i,"e_underwritertypewin");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change is read, so each call handles one row.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        int iRow = changeData[0].getRowIndex();
        if (newValue==oldValue){
            return;
        }
        switch (key) {
            case "e_midorgtype":
                this.midOrgTypeChange((String) newValue, iRow,"e_underwritertype");
                // 清空承销类型字段值
                this.getModel().setValue("e_underwritertype",null,iRow);
                break;
            case "e_midorgtypewin":
                this.midOrgTypeChange((String)newValue,iRow,"e_underwritertypewin");
                this.getModel().setValue("e_underwritertypewin",null,iRow);
                // The bidder name is cleared as well, because its lookup list is filtered by this
                // row's type.
                this.getModel().setValue("e_midorgname",null,iRow);
                break;
            default:
        }
    }
    /**
     * 中介机构影响各字段信息变化
     * @param newValue
     */
    private void midOrgTypeChange(String newValue, int index,String underWriterType){
        // Only the value "underwriter" makes the field required and enabled; any other type, null
        // included, disables it on that row. The required flag is set on the column's control,
        // while enabling applies only to the row at index.
        Boolean isUnderWriter = "underwriter".equals(newValue);
        ComboEdit control = this.getControl(underWriterType);
        control.setMustInput(isUnderWriter);
        getView().setEnable(isUnderWriter, index, new String[]{underWriterType});
    }

    private void setMidOrgTypeWinCombo(Set<String> midOrgTypeList) {
        // Replaces the winning-bidder type dropdown with one item per code, labelled by
        // MidOrgType.getName and keyed by the code, in the set's iteration order.
        ComboEdit midOrgTypeWin = getView().getControl("e_midorgtypewin");
        List<ComboItem> comboItems = new ArrayList<>(5);
        for (String mot : midOrgTypeList) {
            comboItems.add(new ComboItem(new LocaleString(MidOrgType.getName(mot)), mot));
        }
        midOrgTypeWin.setComboItems(comboItems);
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source =(Control) e.getSource();
        String key = source.getKey();
        Object newValue = e.getValue();
        // Date checks run only for a non-empty posted value, so clearing a date is never blocked.
        if (EmptyUtil.isNoEmpty(newValue)){
            switch (key) {
                case "e_announcedate":
                    // The row is the entry's current row, and the posted text is parsed with the
                    // control's own display format before comparing.
                    int announceDateIndex = this.getModel().getEntryCurrentRowIndex("selectentry");
                    String announceDateFmtStr = ((DateEdit)this.getControl("e_announcedate")).getFormatString();
                    Date eAnnounceDate=DateUtils.stringToDate(newValue.toString(),announceDateFmtStr);
                    DynamicObject announceDateRow = this.getModel().getEntryRowEntity("selectentry",announceDateIndex);
                    //获取投标文件递交截止日期
                    Date eDeadLine= announceDateRow.getDate("e_deadline");
                    // Within a row, the rule is announce date ≤ deadline ≤ opening date, and equal
                    // dates pass. For example, a deadline on the 5th with an announce date posted
                    // as the 8th fails, because 5 < 8.
                    if(eDeadLine!=null
                            && eDeadLine.compareTo(eAnnounceDate)<0){
                        // Cancelling keeps the posted value out of the model, and updateView
                        // redraws the field from the stored value.
                        e.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString("投标文件递交截止日期必须大于等于招标文件公告日期。",
                                "IntermediarySelectEdit_0", "tmc-bdim-formplugin",new Object[0]));
                        this.getView().updateView(key, e.getRowIndex());
                    }
                    break;
                case "e_deadline":
                    // A new deadline is checked against both neighbours, so one edit can fail both
                    // checks and show two notices.
                    int rowIndex = this.getModel().getEntryCurrentRowIndex("selectentry");
                    String fmtStr = ((DateEdit)this.getControl("e_deadline")).getFormatString();
                    Date deadLine=DateUtils.stringToDate(newValue.toString(),fmtStr);
                    DynamicObject entryRow =this.getModel().getEntryRowEntity("selectentry",rowIndex);
                    Date announceDate=entryRow.getDate("e_announcedate");
                    //投标文件递交截止日期>=招标文件公告日期
                    if(announceDate!=null
                            && deadLine.compareTo(announceDate)<0){
                        e.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString("投标文件递交截止日期必须大于等于招标文件公告日期。",
                                "IntermediarySelectEdit_0", "tmc-bdim-formplugin",new Object[0]));
                        this.getView().updateView(key, e.getRowIndex());
                    }
                    //开标日期>=投标文件递交截止日期
                    Date openingDate =entryRow.getDate("e_openingdate");
                    if(openingDate!=null
                            && openingDate.compareTo(deadLine)<0){
                        e.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString("开标日期必须大于等于投标文件递交截止日期。",
                                "IntermediarySelectEdit_1", "tmc-bdim-formplugin",new Object[0]));
                        this.getView().updateView(key, e.getRowIndex());
                    }
                    break;
                case "e_openingdate":
                    int index = this.getModel().getEntryCurrentRowIndex("selectentry");
                    String openingFmtStr = ((DateEdit)this.getControl("e_openingdate")).getFormatString();
                    // The opening date is compared only with the deadline; the announce date is
                    // reached through the deadline rule.
                    Date eOpeningDate=DateUtils.stringToDate(newValue.toString(),openingFmtStr);
                    DynamicObject row = this.getModel().getEntryRowEntity("selectentry",index);
                    //获取投标文件递交截止日期
                    Date eDeadline= row.getDate("e_deadline");
                    //开标日期>=投标文件递交截止日期
                    if(eDeadline!=null
                            && eOpeningDate.compareTo(eDeadline)<0){
                        e.setCancel(true);
                        this.getView().showTipNotification(ResManager.loadKDString("开标日期必须大于等于投标文件递交截止日期。",
                                "IntermediarySelectEdit_1", "tmc-bdim-formplugin",new Object[0]));
                        this.getView().updateView(key, e.getRowIndex());
                    }
                    break;
                default:
                    break;
            }
        }
        //中标机构页签,中介机构费用，当用户删除值的时候将值设为0（非必填项）
        if("e_fee".equals(key)&&newValue==null){
            int eRowIndex=e.getRowIndex();
            this.getModel().setValue("e_fee", BigDecimal.ZERO,eRowIndex);
            this.getView().updateView("e_fee",eRowIndex);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate op = (AbstractOperate)afterDoOperationEventArgs.getSource();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String key = op.getOperateKey();
        // The reload runs only when the operation succeeded and is one of these three keys, so the
        // view shows the stored bill state.
        if (Arrays.asList("save", "unsubmit", "unaudit").contains(key) && operationResult.isSuccess()) {
            this.getView().invokeOperation("refresh");
        }

    }
}
