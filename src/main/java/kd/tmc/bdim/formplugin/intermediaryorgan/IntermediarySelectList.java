/*
 * Controls the list of intermediary selection bills around the "winningbidderreport" operation.
 * beforeDoOperation lets it run only when exactly one bill is selected and that bill is audited.
 * Once the operation succeeds, afterDoOperation opens the winning-bidder form as a modal dialog
 * and passes it the bill's id, its currency id and the set of intermediary types from its
 * selection entries. When that dialog closes, closedCallBack matches the callback id given at open
 * time and refreshes the list. The filter panel also starts with no preset organization name.
 */
package kd.tmc.bdim.formplugin.intermediaryorgan;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

import org.apache.commons.lang3.StringUtils;

public class IntermediarySelectList extends AbstractTmcListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // Looks for the common filter column bound to "org.name"; when the panel has no such
        // column, nothing changes.
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        CommonFilterColumn companyFilterCol = (CommonFilterColumn) filterColumnList.stream()
                .filter(filterCol -> StringUtils.equals(filterCol.getFieldName(), "org.name"))
                .findFirst()
                .orElse(null);
        if (companyFilterCol == null) {
            return;
        }
        // Emptying the default values makes the list open without an organization value already
        // applied as a filter.
        companyFilterCol.getDefaultValues().clear();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        BillList list = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = list.getSelectedRows();
        // Collecting primary keys into a set folds selected rows that share a primary key into one
        // id, so they still count as a single bill below.
        Set<Object> selectIds = selectedRows.stream().map(o -> o.getPrimaryKeyValue()).collect(Collectors.toSet());
        if ("winningbidderreport".equals(key)) {
            // Reads only the status fields of the selected bills; with one id, the result holds
            // the single bill checked below.
            DynamicObjectCollection selectBills = QueryServiceHelper.query("bdim_intermediaryselect", "id,billstatus,callbizstatus", new QFilter[]{new QFilter("id", "in", selectIds)});
            // Only a single distinct bill gets through. No selected row, or rows of several bills,
            // cancel the operation before the status check.
            if (selectIds.size() != 1) {
                // 选择多行数据执行操作时，提示请选择单条数据执行
                this.getView().showTipNotification(ResManager.loadKDString("请选择单条数据执行。", "IntermediarySelectEdit_5", "tmc-bdim-formplugin" ));
                args.setCancel(true);
                return;
            }
            DynamicObject selectBill = selectBills.get(0);
            String billStatus = selectBill.getString("billstatus");
            // Only an audited bill may report winning bidders; any other status shows a tip and
            // cancels the operation.
            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                this.getView().showTipNotification(ResManager.loadKDString("单据状态不为“已审核”，请检查。", "IntermediarySelectEdit_4", "tmc-bdim-formplugin"));
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String key = op.getOperateKey();
        BillList list = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = list.getSelectedRows();
        // Runs only after a successful operation. The selection was already narrowed to one bill
        // in beforeDoOperation, so the first selected row names that bill.
        if ("winningbidderreport".equals(key) && operationResult != null && operationResult.isSuccess()) {
            ListSelectedRow row = selectedRows.get(0);
            Object primaryKeyValue = row.getPrimaryKeyValue();
            DynamicObject selectBill = TmcDataServiceHelper.loadSingle(primaryKeyValue, "bdim_intermediaryselect");
            DynamicObjectCollection selectEntry = selectBill.getDynamicObjectCollection("selectentry");
            DynamicObject currency = selectBill.getDynamicObject("currency");
            // A set, so each intermediary type appears once however many selection entries share
            // it; the dialog turns these values into its type drop-down items.
            Set<String> midOrgTypeList = new HashSet<>(5);
            for (DynamicObject entry : selectEntry) {
                midOrgTypeList.add(entry.getString("e_midorgtype"));
            }

            // 打开中标人信息填写界面
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("bdim_winningbidder");
            formShowParameter.setCustomParam("midOrgType",midOrgTypeList);
            formShowParameter.setCustomParam("pkid", primaryKeyValue);
            // 传入币种pk值
            formShowParameter.setCustomParam("currencyid", currency.getLong("id"));
            // This action id is what closedCallBack compares against when the dialog closes.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "bdim_winningbidder"));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String action = closedCallBackEvent.getActionId();
        // Reloads the list so values saved by the dialog, such as the call status, are shown.
        if (kd.bos.dataentity.utils.StringUtils.equals(action, "bdim_winningbidder")) {
            this.getView().invokeOperation("refresh");
        }
    }
}
