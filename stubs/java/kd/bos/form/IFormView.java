// Stand-in for the platform: the view of an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import java.util.Map;

public interface IFormView {
    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void updateView(String key, int row);

    void returnDataToParent(Object data);

    void close();

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void updateControlMetadata(String key, java.util.Map<String, Object> metadata);

    void showSuccessNotification(String message);

    void sendFormAction(IFormView view);

    IFormView getView(String pageId);

    <T> T getService(Class<T> serviceClass);

    IFormView getViewNoPlugin(String pageId);

    void showMessage(String message);

    void cacheFormShowParameter();

    void updateView(String key);

    void updateView();

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);
    String getEntityId();

    void showOperationResult(kd.bos.entity.operate.result.OperationResult result, String operateName);
}
