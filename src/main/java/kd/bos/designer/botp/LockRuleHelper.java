/*
 * Turns parts of the rule design view on or off by control key: the listed rule tab pages, the ISV
 * label, and the auto-save and bill-push fields.
 */
package kd.bos.designer.botp;

import kd.bos.form.IFormView;

/**
 * 锁定规则：当前规则不能由当前开发商修改时，规则的各页签不可编辑，并提示其由其他开发商发布
 */
public class LockRuleHelper {
    /**
     * These tab pages are disabled together by lockRule, so a tab missing from this list stays
     * editable on a locked rule.
     */
    private static final String[] RULE_PAGES = {"tbpage_base", "tbpage_link", "tbpage_fieldmap", "tabpage_billtype",
            "tabpageap", "tbpage_groupby", "tbpage_filter", "tbpage_updatedata", "tbpage_plugin", "tbpage_option"};
    private final IFormView view;
    private final ConvertRuleEdit plugin;

    public LockRuleHelper(IFormView view, ConvertRuleEdit plugin) {
        this.view = view;
        this.plugin = plugin;
    }

    public void lockRule(boolean lock) {
        // Passing true disables every listed page; passing false enables them all again.
        view.setEnable(!lock, RULE_PAGES);
    }

    public void setLabelIsvVisiable(boolean visible) {
        view.setVisible(visible, "lblisv");
    }

    public void setAutoSaveEnable(boolean enable) {
        view.setEnable(enable, "fautosave");
    }

    public void setBillPushEnable(boolean enable) {
        view.setEnable(enable, "fbillpush");
    }
}
