/*
 * Supplies what the extension control form shows for a model: title, description, column name, the
 * designer tab it belongs to, and the parameters for the global-condition column and the
 * multi-select rows.
 */
package kd.bos.designer.botp.extcontrol.model;

import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.form.FormShowParameter;

/**
 * 扩展管控界面上的模型：标题、表格列名、在规则设计界面上的页签，及可勾选的全局条件与表格行
 */
public interface ViewExtControlModel extends IExtControlModel {

    String getTitle();

    String getTitleDesc();

    String getTableColName();

    // 规则设计界面上本模型所在的页签
    String getTabKeyInParentView();

    // 全局条件：没有全局条件的模型为空
    default ExtControlParam buildParamExtclose4GlobalConditionCol() {
        // An empty parameter means the model has no global condition column.
        return new ExtControlParam();
    }

    // 多选表格的行
    ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter);
}
