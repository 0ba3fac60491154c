// Stand-in of the form platform (kd.bos): the launcher that does the platform's part for the bond module.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.chart.Chart;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;

/**
 * Opens forms from their form files (forms/&lt;formId&gt;.properties on the class path) and fires
 * the events the platform fires when a form or a list opens.
 */
public final class FormHost {
    private FormHost() {
    }

    public static FormView show(FormShowParameter p) {
        return show(p, Map.of());
    }

    /** Opens a form; a new bill gets the values handed over, as a push or an opener would. */
    public static FormView show(FormShowParameter p, Map<String, Object> values) {
        return open(p, values, null, null);
    }

    static FormView open(FormShowParameter p, Map<String, Object> values, IFormView parent, DynamicObject copy) {
        boolean isList = p instanceof ListShowParameter && ((ListShowParameter) p).getBillFormId() != null;
        String formId = isList ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
        // Each form's controls, plug-ins, defaults and hidden fields are read from a properties
        // file on the class path, not from form metadata as on the platform.
        Properties form = formFile(formId);
        FormView view = new FormView(formId, p, parent);
        for (String type : form.getProperty(isList ? "listplugins" : "plugins", "").split(",")) {
            if (!type.isBlank()) {
                view.plugins.add(plugin(type.trim(), view));
            }
        }
        EventObject e = new EventObject(view);
        if (isList) {
            view.controls.put("billlistap", new BillList("billlistap"));
            for (String key : keys(form, "filter.")) {
                CommonFilterColumn column = new CommonFilterColumn(key);
                column.setDefaultValues(values(form.getProperty("filter." + key)));
                view.filterColumns.add(column);
            }
            view.fire(pl -> pl.registerListener(e));
            FilterContainerInitArgs filterArgs = new FilterContainerInitArgs(view.filterColumns);
            view.fire(pl -> pl.filterContainerInit(filterArgs));
            BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs();
            view.fire(pl -> pl.beforeCreateListDataProvider(providerArgs));
            view.listDataProvider = providerArgs.getListDataProvider() != null ? providerArgs.getListDataProvider() : new ListDataProvider();
            view.listDataProvider.setQuery(formId, ((ListShowParameter) p).getListFilterParameter().getQFilters());
            return view;
        }
        Map<String, String> entryOfField = new HashMap<>();
        for (String entry : keys(form, "entry.")) {
            for (String field : values(form.getProperty("entry." + entry))) {
                entryOfField.put(field, entry);
            }
        }
        Map<String, String> referred = new HashMap<>();
        for (String key : keys(form, "control.")) {
            String[] spec = form.getProperty("control." + key).split(":", 2);
            view.controls.put(key, control(key, spec[0], spec.length > 1 ? spec[1] : null));
            if ("BasedataEdit".equals(spec[0])) {
                referred.put(key, spec[1]);
            }
        }
        for (String key : values(form.getProperty("hidden"))) {
            view.visible.put(key, false);
        }
        AbstractFormDataModel model = new AbstractFormDataModel(entryOfField, referred,
                args -> view.fire(pl -> pl.propertyChanged(args))) {
        };
        view.model = model;
        if (p.getStatus() == OperationStatus.ADDNEW) {
            model.setDataEntity(copy != null ? copy : new DynamicObject(formId));
            model.beginInit();
            for (String key : copy != null ? new TreeSet<String>() : keys(form, "default.")) {
                model.setValue(key, typed(form.getProperty("default." + key)));
            }
            values.forEach(model::setValue);
            model.endInit();
            view.fire(pl -> pl.registerListener(e));
            view.fire(pl -> {
                if (copy != null) {
                    pl.afterCopyData(e);
                } else {
                    pl.afterCreateNewData(e);
                }
            });
        } else {
            Object pk = ((BillShowParameter) p).getPkId();
            model.setDataEntity(DataStore.load(pk, formId));
            if (model.getDataEntity() == null) {
                throw new IllegalArgumentException(formId + " has no record " + pk);
            }
            // An existing bill gets only registerListener before binding; nothing here corresponds
            // to the platform's afterLoadData event.
            view.fire(pl -> pl.registerListener(e));
        }
        model.setDataChanged(false);
        view.bind();
        return view;
    }

    private static Properties formFile(String formId) {
        Properties form = new Properties();
        try (InputStream in = FormHost.class.getResourceAsStream("/forms/" + formId + ".properties")) {
            if (in == null) {
                throw new IllegalArgumentException("no form file for " + formId);
            }
            form.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return form;
    }

    private static TreeSet<String> keys(Properties form, String prefix) {
        TreeSet<String> keys = new TreeSet<>();
        form.stringPropertyNames().stream().filter(k -> k.startsWith(prefix)).forEach(k -> keys.add(k.substring(prefix.length())));
        return keys;
    }

    private static String[] values(String list) {
        return list == null || list.isBlank() ? new String[0] : list.trim().split("\\s*,\\s*");
    }

    /** A default that reads as a number is a decimal; any other is text. */
    private static Object typed(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException ex) {
            return value.trim();
        }
    }

    private static AbstractFormPlugin plugin(String type, FormView view) {
        try {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(type).getDeclaredConstructor().newInstance();
            plugin.setView(view);
            return plugin;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Control control(String key, String type, String arg) {
        switch (type) {
            case "EntryGrid":
                return new EntryGrid(key);
            case "BasedataEdit":
                return new BasedataEdit(key, arg);
            case "DateEdit":
                return new DateEdit(key, arg);
            case "ComboEdit":
                return new ComboEdit(key);
            case "Label":
                return new Label(key);
            case "Button":
                return new Button(key);
            case "Chart":
                return new Chart(key);
            default:
                // Only these seven control types can be built here, and a form file naming any
                // other type fails to open.
                throw new IllegalArgumentException("unknown control type " + type);
        }
    }
}
