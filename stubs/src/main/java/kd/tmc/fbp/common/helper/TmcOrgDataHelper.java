// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcOrgDataHelper {
    /** The orgs a user may see: the org of each user-org row (perm_userorg) stored for that user. */
    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entityName, String permItem) {
        return QueryServiceHelper.query("perm_userorg", "org", new QFilter[]{new QFilter("user", "=", userId)})
                .stream().map(row -> row.getLong("org")).collect(Collectors.toList());
    }

    public static DynamicObject getCurrentOrg() {
        return TmcDataServiceHelper.loadSingle(RequestContext.get().getOrgId(), "bos_org");
    }
}
