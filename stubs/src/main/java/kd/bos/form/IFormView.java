// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.control.Control;

/** What a plug-in asks of its view; kd.bos.host.FormView is the one the host opens. */
public interface IFormView {
    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    AbstractFormDataModel getModel();

    <T extends Control> T getControl(String key);

    Map<String, String> getPageCache();

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void updateView(String key);

    void updateView(String key, int row);

    void invokeOperation(String operateKey);

    void showForm(FormShowParameter parameter);

    void close();
}
