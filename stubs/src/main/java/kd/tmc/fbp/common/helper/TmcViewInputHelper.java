// Stand-in of the shared treasury library (kd.tmc.fbp): only what the bond module calls.
package kd.tmc.fbp.common.helper;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public class TmcViewInputHelper {
    public static void setValWithoutDataChanged(AbstractFormDataModel model, String key, Object value) {
        boolean dataChanged = model.getDataChanged();
        model.setValue(key, value);
        model.setDataChanged(dataChanged);
    }
}
