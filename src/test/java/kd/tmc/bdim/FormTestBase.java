/*
 * Base class for form tests. Before each test it resets the in-memory DataStore and the request
 * context. Subclasses store records with save and row, open forms through FormHost as new, edit or
 * list views, and read the results through small converters.
 */
package kd.tmc.bdim;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.host.FormHost;
import kd.bos.host.FormView;
import kd.bos.list.ListShowParameter;

/** Opens forms through the host on data each test stores. */
public abstract class FormTestBase {
    @Before
    public void clearStore() {
        // JUnit runs this before a subclass's own @Before, so a subclass can override user 1 and
        // org 0, and records from one test never reach the next.
        DataStore.clear();
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(0L);
    }

    /** Stores a record of the entity with the given field, value pairs. */
    protected static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject record = new DynamicObject(entity);
        // fieldValues alternates field name and value, e.g. save("x", "a", 1, "b", 2) sets a=1 and
        // b=2; an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return DataStore.save(record);
    }

    /**
     * Adds the row without saving; the tests save the parent record afterwards.
     */
    protected static DynamicObject row(DynamicObject record, String entry, Object... fieldValues) {
        DynamicObject row = record.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    protected static long id(DynamicObject record) {
        // The cast assumes stored primary keys are Long.
        return (Long) record.getPkValue();
    }

    protected static FormView newForm(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return FormHost.show(p);
    }

    /**
     * Opens an existing record in edit status by its primary key.
     */
    protected static FormView open(String formId, DynamicObject record) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setPkId(record.getPkValue());
        p.setStatus(OperationStatus.EDIT);
        return FormHost.show(p);
    }

    protected static FormView list(String billFormId, String parentFormId) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(billFormId);
        p.setParentFormId(parentFormId);
        return FormHost.show(p);
    }

    /**
     * Takes the defaults of the first filter column on the field and throws NoSuchElementException
     * when the list has no such column.
     */
    protected static List<Object> defaults(FormView list, String field) {
        return list.getFilterColumns().stream().filter(c -> c.getFieldName().equals(field))
                .map(c -> ((CommonFilterColumn) c).getDefaultValues()).findFirst().orElseThrow();
    }

    protected static Object pk(Object value) {
        return value == null ? null : ((DynamicObject) value).getPkValue();
    }

    protected static List<Object> pks(List<DynamicObject> records) {
        return records.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    protected static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    protected static Date date(String text) {
        try {
            // Parses as yyyy-MM-dd and wraps the checked ParseException, so callers need no throws
            // clause.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    protected static String last(FormView view) {
        List<String> notes = view.getNotifications();
        // Null when the view has shown no notification, otherwise the most recent one.
        return notes.isEmpty() ? null : notes.get(notes.size() - 1);
    }
}
