/*
 * Defines the keys that the write-back extension-control dialog uses: its dynamic panel number, a
 * page-cache key, two custom-parameter names, footer button and title keys, the table option
 * buttons, and the keys of five tables. Each table has entry, number, name and allow-edit ("col1")
 * keys. The rewrite-formula and business-rule tables also have a prohibit-delete ("col2") column
 * and a global key, and the base-info table has a global key but no col2. The close-source and
 * excess-check tables stop at col1. Several values, such as FLEX_EXTCLOSE, TEXT_TITLE and
 * BUTTON_DOWN_EXTCLOSE, repeat those in ExtControlConstant.
 */
package kd.bos.designer.botp.extcontrol.common;

/**
 * Fields are implicitly public static final, so the explicit modifiers change nothing.
 */
public interface WBExtControlConstant {
    // 管控动态面板
    final static String DYNAMIC_PANEL_NUMBER = "botp_extclose_writeback";
    // 用于和pageCache交互
    final static String PAGECACHE_KEY_FLEX_SHOW = "PAGECACHE_KEY_FLEX_SHOW";
    // 用于设置特殊控件值，回写公式
    public final static String FORMPARMETER_CUSTOMPARAM_REWRITEFORMUAL_WB = "formparmeter_customparam_rewriteformual_wb";
    // 用于设置特殊控件值，业务规则
    public final static String FORMPARMETER_CUSTOMPARAM_BUSINESSRULE_WB = "formparmeter_customparam_businessrule_wb";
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
    // 管控表格选项按钮-扩展，复制，继承
    final static String OPTION_EXTEND = "btnext";
    /**
     * Value kept as written; the option button must be looked up under this exact key.
     */
    final static String OPTION_COPY = "tbncopy";
    final static String OPTION_INHERIT = "btninherit";
    // 基础信息-表格
    final static String ENTRY_BASE_INFO = "base_info_entry";
    // 基础信息-编码
    final static String NUMBER_BASE_INFO = "base_info_num";
    // 基础信息-名称
    final static String NAME_BASE_INFO = "base_info_name";
    // 基础信息-允许编辑
    final static String ENABLE_EDIT_BASE_INFO = "base_info_col1";
    // 基础信息-全局
    final static String GLOBAL_BASE_INFO = "base_info_global";
    // 回写公式-表格
    final static String ENTRY_REWRITE_FORMULA = "rewrite_formula_entry";
    // 回写公式-编码
    final static String NUMBER_REWRITE_FORMULA = "rewrite_formula_num";
    // 回写公式-名称
    final static String NAME_REWRITE_FORMULA = "rewrite_formula_name";
    // 回写公式-允许编辑
    final static String ENABLE_EDIT_REWRITE_FORMULA = "rewrite_formula_col1";
    // 回写公式-禁止删除
    final static String PROHIBIT_DELETE_REWRITE_FORMULA = "rewrite_formula_col2";
    // 回写公式-全局
    final static String GLOBAL_REWRITE_FORMULA = "rewrite_formula_global";
    // 业务规则-表格
    final static String ENTRY_BUSINESS_RULE = "business_rule_entry";
    // 业务规则-编码
    final static String NUMBER_BUSINESS_RULE = "business_rule_num";
    // 业务规则-名称
    final static String NAME_BUSINESS_RULE = "business_rule_name";
    // 业务规则-允许编辑
    final static String ENABLE_EDIT_BUSINESS_RULE = "business_rule_col1";
    // 业务规则-禁止删除
    final static String PROHIBIT_DELETE_BUSINESS_RULE = "business_rule_col2";
    // 业务规则-全局
    final static String GLOBAL_BUSINESS_RULE = "business_rule_global";
    // 关闭源单-表格
    final static String ENTRY_CLOSE_SOURCE = "close_source_entry";
    // 关闭源单-编码
    final static String NUMBER_CLOSE_SOURCE = "close_source_num";
    // 关闭源单-名称
    final static String NAME_CLOSE_SOURCE = "close_source_name";
    // 关闭源单-允许编辑
    final static String ENABLE_EDIT_CLOSE_SOURCE = "close_source_col1";
    // 超量检查-表格
    final static String ENTRY_EXCESS_CHECK = "excess_check_entry";
    // 超量检查-编码
    final static String NUMBER_EXCESS_CHECK = "excess_check_num";
    // 超量检查-名称
    final static String NAME_EXCESS_CHECK = "excess_check_name";
    // 超量检查-允许编辑
    final static String ENABLE_EDIT_EXCESS_CHECK = "excess_check_col1";
}
