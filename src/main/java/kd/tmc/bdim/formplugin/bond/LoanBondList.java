/*
 * Adds cost-sharing and filter behaviour to a bill list. Before costshare runs, selecting more
 * than one entry cancels it with a tip. After a successful costshare the list invokes
 * pushcostshare, so from this list the two operations run as a pair. When the list is opened under
 * the bdim_bond_type_statistics form, the bizdate common filter gets new default values.
 */
package kd.tmc.bdim.formplugin.bond;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class LoanBondList extends AbstractTmcBillBaseList {
    
    /**
     * Runs after the base class checks, and cancelling here stops costshare before it executes.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if ("costshare".equals(operateKey)) {
            // 费用分摊不支持批量操作
            List<Long> selectedEntryIdList = getSelectedEntryIdList();
            // Zero or one selected entry passes this check; only two or more cancel the operation.
            if(selectedEntryIdList.size() > 1){
                getView().showTipNotification(ResManager.loadKDString("不支持批量操作，请重新选择数据。", "LoanBondList_0", "tmc-bdim-formplugin", new Object[]{}));
                args.setCancel(true);
            }
        }
  }
    
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if ("costshare".equals(operateKey)) {
            // pushcostshare is invoked only when costshare reports success; a failed result
            // triggers nothing more here.
            if (args.getOperationResult().isSuccess()) {
                // 操作成功后下推费用分摊
                getView().invokeOperation("pushcostshare");
            }
        }
  }
    
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String parentFormId = listShowParameter.getParentFormId();
        // Only lists opened from bdim_bond_type_statistics change the bizdate default; with any
        // other parent, the filter container keeps the defaults it already has.
        if ("bdim_bond_type_statistics".equals(parentFormId)) {
            List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
            for (FilterColumn filterColumn : commonFilterColumns) {
                String fieldName = filterColumn.getFieldName();
                CommonFilterColumn commonFilter = (CommonFilterColumn)filterColumn;
                if ("bizdate".equals(fieldName)) {
                    // Replaces the bizdate column's default values with a single empty-string
                    // value.
                    commonFilter.setDefaultValues(new Object[]{""});
                }
            }
        }
    }
}
