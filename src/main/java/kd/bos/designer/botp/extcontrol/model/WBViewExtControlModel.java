/*
 * Describes a view whose entry table columns supply number, name, editable and no-delete flags.
 */
package kd.bos.designer.botp.extcontrol.model;

public interface WBViewExtControlModel extends ViewExtControlModel {

    /**
     * An empty tab key is the default.
     */
    @Override
    default String getTabKeyInParentView() {
        return "";
    }

    default String getGlobalContainer() {
        return "";
    }

    String getEntryKey();

    // 编号字段标识
    String getTableColumn4Number();

    // 名称字段标识
    String getTableColumn4Name();

    // 可编辑字段标识
    String getTableColumn4EnableEdit();

    // 禁删除字段标识
    String getTableColumn4ProhibitDelete();

}
