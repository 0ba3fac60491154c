// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class TmcBusinessBaseHelper {
    /** The org's base currency (its basecurrency reference), or null when it has none. */
    public static DynamicObject getBaseCurrency(Long orgId) {
        DynamicObject org = DataStore.load(orgId, "bos_org");
        return org == null ? null : org.getDynamicObject("basecurrency");
    }

    public static DynamicObject getCasBaseCurrency(Long orgId) {
        return getBaseCurrency(orgId);
    }
}
