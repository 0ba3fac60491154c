// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/** Queries give flat rows holding the fields asked for, keyed as asked ("a.b" included). */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(entityName);
        for (DynamicObject record : DataStore.find(entityName, filters)) {
            DynamicObject row = rows.addNew();
            for (String field : fields.split(",")) {
                row.set(field.trim(), QFilter.read(record, field.trim()));
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String fields, QFilter[] filters, String orderBy) {
        return new DataSet(query(entityName, fields, filters));
    }
}
