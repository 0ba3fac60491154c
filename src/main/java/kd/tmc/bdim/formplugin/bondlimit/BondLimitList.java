/*
 * Customizes the bond limit list. It resets filter defaults, and when the list is opened under a
 * saved bill it swaps in a data provider that shows each row's amounts without that bill's own
 * advance. The change operation is validated first: the selected limit must be audited, not
 * disabled, and have a nonzero used or advance amount. After change, the same selected limit opens
 * in edit status in a new tab with the fromchange parameter, which BondLimitEdit reads to restrict
 * its buttons.
 */
package kd.tmc.bdim.formplugin.bondlimit;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class BondLimitList extends AbstractTmcBillBaseList {
    
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // Clears the org.name default for every caller; the status default is set to audited only
        // when the parent form is bdim_bondlimit_convert.
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            if ("org.name".equals(fieldName)) {
                commonFilterColumn.setDefaultValue(null);
                continue;
            }
            if ("status".equals(fieldName)) {
                ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
                String parentFormId = listShowParameter.getParentFormId();
                if ("bdim_bondlimit_convert".equals(parentFormId)) {
                    commonFilterColumn.setDefaultValue(BillStatusEnum.AUDIT.getValue());
                }
            }
        }
    }
    
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        IFormView parentView = getView().getParentView();
        // Without a parent view, or when the parent's data has no primary key yet, the default
        // provider is kept.
        if (parentView == null) {
            return;
        }
        Object pkValue = parentView.getModel().getDataEntity().getPkValue();
        if (pkValue == null) {
            return;
        }
        args.setListDataProvider(new ListDataProvider() {
            
            @Override
            public DynamicObjectCollection getData(int start, int end) {
                // Reloads the page's limits with their entries, finds a limit with an entry whose
                // limitbillid equals the parent bill's key, and rewrites that row's amounts from
                // the loaded limit. Example: limit advance 500, available 300 and the bill's
                // limitadvanceamt 200 show as advance 300 and available 500.
                DynamicObjectCollection dataList = super.getData(start, end);
                if(dataList.isEmpty()){
                    return dataList;
                }
                // 获取额度id
                Set<Object> ids = dataList.stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet());
                String props = "totalamt,advanceamt,usedamt,availamt,limittype,entry.limitbilltype,entry.limitbillno,"
                        + "entry.limitbillid,entry.limitorg,entry.limitstartdate,entry.limitenddate,entry.limitadvanceamt,"
                        + "entry.limitreleasedamt,entry.limitusedamt,entry.limitactualoccupyamt,entry.limitcurrency";
                DynamicObject[] limits = TmcDataServiceHelper.load("bdim_bond_limit", props,
                        new QFilter[]{new QFilter("id", "in", ids)});
                for (DynamicObject limit : limits) {
                    // 取额度分录，用于对比父页面单据id
                    DynamicObjectCollection entry = limit.getDynamicObjectCollection("entry");
                    
                    Optional<DynamicObject> first = entry.stream().filter(
                            e -> e.getLong("limitbillid") == (Long) pkValue).findFirst();
                    // 没找到则检查下一个额度
                    if (!first.isPresent()) {
                        continue;
                    }
                    Optional<DynamicObject> firstDataOptional = dataList.stream().filter(
                            e -> e.getLong("id") == (Long) limit.getPkValue()).findFirst();
                    
                    DynamicObject dynamicObject = first.get();
                    if (firstDataOptional.isPresent()) {
                        DynamicObject firstData = firstDataOptional.get();
                        // 预占额度减去当前单据的预占额度
                        firstData.set("advanceamt", limit.getBigDecimal("advanceamt").subtract(dynamicObject.getBigDecimal("limitadvanceamt")));
                        // 可用额度加上当前单据的预占额度
                        firstData.set("availamt", limit.getBigDecimal("availamt").add(dynamicObject.getBigDecimal("limitadvanceamt")));
                    }
                    return dataList;
                }
                return dataList;
            }
        });
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "change":
                // changeValidator returns true when the change must be blocked.
                if (this.changeValidator()) {
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the selected limit and blocks the change when status is not the audit value, enable is
     * "0", or used and advance are both zero. One nonzero amount is enough; for example, used 0
     * and advance 100 is allowed.
     */
    private boolean changeValidator() {
        Long selectedId = getSelectedId();
        String selectFields = "id, status, enable, usedamt, advanceamt";
        DynamicObject bondLimit = TmcDataServiceHelper.loadSingle(selectedId, "bdim_bond_limit", selectFields);
        String status = bondLimit.getString("status");
        String enable = bondLimit.getString("enable");
        BigDecimal usedAmt = bondLimit.getBigDecimal("usedamt");
        BigDecimal advanceAmt = bondLimit.getBigDecimal("advanceamt");
        if (!BillStatusEnum.AUDIT.getValue().equals(status) || "0".equals(enable)
                || (usedAmt.compareTo(BigDecimal.ZERO) == 0 && advanceAmt.compareTo(BigDecimal.ZERO) == 0)) {
            this.getView().showTipNotification(ResManager.loadKDString("只有状态为已审核，使用状态为可用，且已用额度或预占额度大于0才允许变更。", "BondLimitList_1", "tmc-bdim-formplugin", new Object[]{}));
            return true;
        }
        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "change":
                // The edit form opens here without the operation result being checked.
                showBondLimitBill();
                break;
            default:
                break;
        }
    }

    private void showBondLimitBill() {
        Long selectedId = getSelectedId();
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("bdim_bond_limit");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setPkId(selectedId);
        parameter.setStatus(OperationStatus.EDIT);
        // BondLimitEdit looks only for the presence of this key.
        parameter.getCustomParams().put("fromchange", "true");
        this.getView().showForm(parameter);
    }
    
}
