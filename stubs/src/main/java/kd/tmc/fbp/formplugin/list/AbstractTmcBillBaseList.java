// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.formplugin.list;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.BillList;

public abstract class AbstractTmcBillBaseList extends AbstractTmcListPlugin {
    private ListSelectedRowCollection selectedRows() {
        return this.<BillList>getControl("billlistap").getSelectedRows();
    }

    /** The primary key of the first selected row, or null when nothing is selected. */
    protected Long getSelectedId() {
        return selectedRows().isEmpty() ? null : Long.valueOf(selectedRows().get(0).getPrimaryKeyValue().toString());
    }

    protected List<Long> getSelectedEntryIdList() {
        return selectedRows().stream().filter(r -> r.getEntryPrimaryKeyValue() != null)
                .map(r -> Long.valueOf(r.getEntryPrimaryKeyValue().toString())).collect(Collectors.toList());
    }
}
