// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

/** Loads whole records (entries and references included); the field lists only name what is read. */
public class TmcDataServiceHelper {
    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        return DataStore.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String fields) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject record = DataStore.load(pk, entityName);
        if (record == null) {
            throw new KDBizException(entityName + " has no record " + pk);
        }
        return record;
    }
}
