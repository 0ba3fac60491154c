// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/** Gives the list's rows: the records of its bill that pass the list's filters. */
public class ListDataProvider {
    private String entityName;
    private List<QFilter> filters = List.of();

    public void setQuery(String entityName, List<QFilter> filters) {
        this.entityName = entityName;
        this.filters = filters;
    }

    public DynamicObjectCollection getData(int start, int end) {
        List<DynamicObject> records = DataStore.find(entityName, filters.toArray(new QFilter[0]));
        DynamicObjectCollection rows = new DynamicObjectCollection(entityName);
        rows.addAll(records.subList(Math.min(start, records.size()), Math.min(end, records.size())));
        return rows;
    }
}
