/*
 * Defines the string keys that the conversion extension-control dialog uses: the dynamic panel
 * number, a page-cache key, tab-selection cache keys, form custom-parameter names and the keys of
 * its layout controls. Interface fields are implicitly public static final, so an implementing
 * class such as ControlApHelper can use these names without qualification. Several of the keys are
 * prefixes: the layout builder appends each parameter's key to them, so one constant yields one
 * distinct control per parameter. A few names, such as FLEX_EXTCLOSE, TEXT_TITLE and
 * PAGECACHE_KEY_FLEX_SHOW, are also declared with the same values in WBExtControlConstant.
 */
package kd.bos.designer.botp.extcontrol.common;

/**
 * The constants carry no behaviour; they only name controls and parameters, so changing a value
 * renames the control or parameter it refers to everywhere it is used.
 */
public interface ExtControlConstant {
    // 管控动态面板
    final static String DYNAMIC_PANEL_NUMBER="botp_extclose_convertbase";
    // 用于和pageCache交互
    final static String PAGECACHE_KEY_FLEX_SHOW = "PAGECACHE_KEY_FLEX_SHOW";
    // 标签选中前
    final static String PAGECACHEKEY_TAB_SELECT_BEFORE = "tab_select_before";
    // 标签选中
    final static String PAGECACHEKEY_TAB_SELECT = "tab_select";
    // 用于设置特殊控件值，单据类型映射
    public final static String FORMPARAMETER_CUSTOMPARAM_BILLTYPEMAPPING="formparameter_customparam_billtypemapping";
    // 用于设置特殊控件值，分录字段级别映射关系
    public final static String FORMPARAMETER_CUSTOMPARAM_FIELDMAPPING="formparameter_customparam_fieldmapping";
    // 用于设置特殊控件值，插件扩展
    public final static String FORMPARAMETER_CUSTOMPARAM_EXTENDPLUGIN = "formparameter_customparam_extendplugin";
    // 用于设置特殊控件值，业务规则
    public final static String FORMPARAMETER_CUSTOMPARAM_BUSINESSRULE = "formparameter_customparam_businessrule";
    // 用于设置特殊控件值，数据范围
    public final static String FORMPARAMETER_CUSTOMPARAM_DATARANGE = "formparameter_customparam_datarange";
    // 管控动态表单主区域
    final static String FLEX_EXTCLOSE = "flex_extclose";
    // 底部按钮提交
    final static String BUTTON_DOWN_EXTCLOSE = "button_down_extclose";
    // 底部按钮取消
    final static String BUTTON_UP_EXTCLOSE = "button_up_extclose";
    // 标题
    final static String TEXT_TITLE = "text_title";
    // 描述
    final static String TEXT_DESC = "text_desc";
    // 全局条件
    final static String FLEX_GLOBAL_CONDITION = "flex_global_condition";
    // 全局条件明细
    final static String CHECK_GLOBAL_COL = "check_global_col";
    // 多流程选择-标签
    final static String FLEX_MULTI_SELECT_TITLE = "flex_multi_select_title";
    // 多流程选择-表格标题
    final static String FLEX_TABLE_TITLE = "flex_table_title";
    /**
     * Column keys for the header of the multi-process selection table, one for each of the three
     * checkbox columns that follow the name column.
     */
    final static String FLEX_TABLE_TITLE_COL_1 = "flex_table_title_col_1";
    final static String FLEX_TABLE_TITLE_COL_2 = "flex_table_title_col_2";
    final static String FLEX_TABLE_TITLE_COL_3 = "flex_table_title_col_3";
    /**
     * Label keys for the header's number and title text.
     */
    final static String TEXT_TABLE_TITLE_NUMBER = "text_table_title_number";
    final static String TEXT_TABLE_TITLE = "text_table_title";
    /**
     * Four header checkbox keys, while the header has three column panels.
     */
    final static String CHECK_TABLE_TITLE_COL_1 = "check_table_title_col_1";
    final static String CHECK_TABLE_TITLE_COL_2 = "check_table_title_col_2";
    final static String CHECK_TABLE_TITLE_COL_3 = "check_table_title_col_3";
    final static String CHECK_TABLE_TITLE_COL_4 = "check_table_title_col_4";
    // 多流程选择内容
    final static String FLEX_MULTI_SELECT_CONTENT = "flex_multi_select_content";
    // 多流程选择-动态生成
    final static String FLEX_MULTI_SELECT_ENTRY = "flex_multi_select_entry";
    // 多流程选择-动态生成单项
    final static String FLEX_MULTI_SELECT_ROW = "flex_multi_select_row";
    // 多流程选择-动态生成列
    final static String FLEX_TABLE_DATA = "flex_table_data";
    /**
     * Prefixes for the three checkbox column panels in each data row; the builder appends the
     * parameter key, so key "1" gives "flex_table_data_col_11".
     */
    final static String FLEX_TABLE_DATA_COL_1 = "flex_table_data_col_1";
    final static String FLEX_TABLE_DATA_COL_2 = "flex_table_data_col_2";
    final static String FLEX_TABLE_DATA_COL_3 = "flex_table_data_col_3";
    /**
     * Prefix for the label in each data row that shows the parameter description.
     */
    final static String TEXT_TABLE_DATA = "text_table_data";
    /**
     * Checkbox keys for the data columns, alongside the column-panel prefixes above.
     */
    final static String CHECK_TABLE_DATA_COL_1 = "check_table_data_col_1";
    final static String CHECK_TABLE_DATA_COL_2 = "check_table_data_col_2";
    final static String CHECK_TABLE_DATA_COL_3 = "check_table_data_col_3";
    // 用于设置特殊控件值，单据必填映射
    final static String FORMPARAMETER_CUSTOMPARAM_MUSTINPUT_FIELDMAPPING="formparameter_customparam_mustinput_fieldmapping";
}
