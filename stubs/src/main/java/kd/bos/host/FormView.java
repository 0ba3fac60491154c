// Stand-in of the form platform (kd.bos): the launcher that does the platform's part for the bond module.
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** An open form or list: what its plug-ins call, and the user's actions for a host or a test. */
public class FormView implements IFormView {
    final String formId;
    final FormShowParameter parameter;
    final IFormView parentView;
    final List<AbstractFormPlugin> plugins = new ArrayList<>();
    final Map<String, Control> controls = new HashMap<>();
    final Map<String, Boolean> visible = new HashMap<>();
    final List<FilterColumn> filterColumns = new ArrayList<>();
    AbstractFormDataModel model;
    ListDataProvider listDataProvider;
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormOperate> operations = new ArrayList<>();
    private ConfirmCallBackListener confirm;
    private FormView shownForm;
    private boolean closed;

    FormView(String formId, FormShowParameter parameter, IFormView parentView) {
        this.formId = formId;
        this.parameter = parameter;
        this.parentView = parentView;
    }

    void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    void bind() {
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public Map<String, String> getPageCache() {
        return pageCache;
    }

    @Override
    public void showTipNotification(String message) {
        // Notifications are printed to standard output and kept for getNotifications, because
        // there is no client to show them. The same holds for success notifications.
        System.out.println("[tip] " + message);
        notifications.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        System.out.println("[success] " + message);
        notifications.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        // The options and types are ignored and no dialog appears. The listener waits until
        // answerConfirm is called, and a second confirm replaces the first before it is answered.
        System.out.println("[confirm] " + message);
        confirm = listener;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Arrays.stream(keys).forEach(k -> this.visible.put(k, visible));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        Arrays.stream(keys).forEach(k -> enabled.put(k, enable));
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        Arrays.stream(keys).forEach(k -> enabled.put(k + "#" + row, enable));
    }

    /**
     * Both updateView overloads do nothing here, because there is no client display to refresh.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    /** beforeDoOperation; unless cancelled the operation's client part, then afterDoOperation. */
    @Override
    public void invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return;
        }
        // Only save, refresh and copy have an effect here, and only when a model exists. Any other
        // key just fires the before and after events around this record.
        operations.add(operate);
        if (model != null) {
            DynamicObject data = model.getDataEntity();
            if ("save".equals(operateKey)) {
                SaveServiceHelper.save(new DynamicObject[]{data});
                model.setDataChanged(false);
            } else if ("refresh".equals(operateKey)) {
                if (data.getPkValue() != null) {
                    model.setDataEntity(DataStore.load(data.getPkValue(), formId));
                }
                model.setDataChanged(false);
                bind();
            } else if ("copy".equals(operateKey)) {
                DynamicObject copy = data.copy();
                copy.set("id", null);
                FormShowParameter p = new FormShowParameter();
                p.setFormId(formId);
                shownForm = FormHost.open(p, Map.of(), parentView, copy);
            }
        }
        // The result is always success here, whereas an operation on the platform can fail and
        // report errors.
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, new OperationResult(true));
        fire(p -> p.afterDoOperation(after));
    }

    /** Opens through the host with this form as parent; custom params pass through JSON. */
    @Override
    public void showForm(FormShowParameter p) {
        p.setParentFormId(formId);
        p.setCustomParams(JSON.parseObject(JSON.toJSONString(p.getCustomParams())));
        // The form opens at once and is kept as getShownForm. A later showForm or copy replaces
        // it.
        shownForm = FormHost.open(p, Map.of(), this, null);
    }

    @Override
    public void close() {
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            // Only the action id reaches the opener's closedCallBack; no return data is passed,
            // unlike the platform's close callback.
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId()));
        }
    }

    // ---- what the user does ----

    /** Makes the row current in the entry that holds the field, as a click in the grid would. */
    private void focusRow(String key, int row) {
        String entry = model.getEntryName(key);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
    }

    /** The user enters a value: beforeFieldPostBack, then unless cancelled the value is written. */
    public void postBack(String key, int row, Object value) {
        Control source = controls.getOrDefault(key, new Control(key));
        focusRow(key, row);
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(source, value, row);
        int changes = model.getChangeCount();
        fire(p -> p.beforeFieldPostBack(e));
        if (e.isCancel() || model.getChangeCount() != changes) {
            return;
        }
        if (source instanceof DateEdit && value instanceof String) {
            try {
                value = new SimpleDateFormat(((DateEdit) source).getFormatString()).parse((String) value);
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex);
            }
        }
        model.setValue(key, value, row);
    }

    public void click(String key) {
        Control source = controls.get(key);
        BeforeClickEvent before = new BeforeClickEvent(source);
        source.getClickListeners().forEach(p -> p.beforeClick(before));
        if (!before.isCancel()) {
            source.getClickListeners().forEach(p -> p.click(new EventObject(source)));
        }
    }

    public void clickChart(String key, String name) {
        Control chart = controls.get(key);
        chart.getClickListeners().forEach(p -> p.click(new ChartClickEvent(chart, name)));
    }

    public void clickHyperLink(String key, int row) {
        EntryGrid grid = getControl(key);
        model.setEntryCurrentRowIndex(key, row);
        grid.getHyperListeners().forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(grid, row)));
    }

    /** Opens the F7 of a reference field and returns the records it lists. */
    public List<DynamicObject> selectF7(String key, int row) {
        BasedataEdit field = getControl(key);
        focusRow(key, row);
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(field.getEntityName());
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(field, () -> key, row, list);
        field.getF7Listeners().forEach(l -> l.beforeF7Select(e));
        return DataStore.find(field.getEntityName(), list.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
    }

    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = Objects.requireNonNull(confirm, "no confirm is open");
        confirm = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
    }

    /** Selects list rows by their bill's primary key. */
    public void select(Object... pks) {
        BillList list = getControl("billlistap");
        list.getSelectedRows().clear();
        Arrays.stream(pks).forEach(pk -> list.getSelectedRows().add(new ListSelectedRow(pk, null)));
    }

    /** Selects entry rows of one bill in a list that shows entries. */
    public void selectEntries(Object pk, Object... entryPks) {
        select();
        BillList list = getControl("billlistap");
        Arrays.stream(entryPks).forEach(e -> list.getSelectedRows().add(new ListSelectedRow(pk, e)));
    }

    public DynamicObjectCollection getData() {
        return listDataProvider.getData(0, Integer.MAX_VALUE);
    }

    // ---- what the user sees ----

    public List<String> getNotifications() {
        return notifications;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public boolean isEnabled(String key, int row) {
        return enabled.getOrDefault(key + "#" + row, isEnabled(key));
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    /** The operations that ran (were not cancelled), in order. */
    public List<String> getOperations() {
        return operations.stream().map(FormOperate::getOperateKey).collect(Collectors.toList());
    }

    /** The last run of an operation, with the option its plug-ins set. */
    public FormOperate getOperation(String key) {
        return operations.stream().filter(o -> o.getOperateKey().equals(key)).reduce((a, b) -> b).orElse(null);
    }

    public FormView getShownForm() {
        return shownForm;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isConfirmOpen() {
        return confirm != null;
    }
}
