/*
 * Decides whether the shown rule may open the extension-control panel, and keeps the panel in step
 * with its buttons and the selected tab. The two suppliers are read on every check, so each call
 * judges the rule shown at that moment. Tab keys are kept in the view's page cache, where
 * clickExtControlButton reads the current tab to open the panel for it.
 */
package kd.bos.designer.botp.extcontrol.domain;

import java.util.function.Supplier;

import kd.bos.designer.botp.ConvertRuleEdit;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.designer.botp.extcontrol.helper.ShowFormHelper;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.botp.common.RuleIsvHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 扩展管控的编辑：只有规则的发布者在自己的原生规则上可以打开扩展管控面板；面板随页签切换
 */
public class ExtControlEditDomain implements ExtControlConstant {
    private final Supplier<String> ruleIsv;
    private final Supplier<Boolean> isRootNode;

    public ExtControlEditDomain(Supplier<String> ruleIsv, Supplier<Boolean> isRootNode) {
        this.ruleIsv = ruleIsv;
        this.isRootNode = isRootNode;
    }

    /** 当前开发商自己的原生规则 */
    public boolean isEditable() {
        String isv = ruleIsv.get();
        // A blank developer counts as the current user's own, and the rule must also be at the
        // root of the tree.
        return (StringUtils.isBlank(isv) || isv.equals(RuleIsvHelper.getUserIsv())) && isRootNode.get();
    }

    /**
     * 扩展管控按钮对规则的发布者可见；面板先收起
     */
    public void visitExtControlButton(IFormView view) {
        view.setVisible(isEditable(), BUTTON_DOWN_EXTCLOSE, BUTTON_UP_EXTCLOSE);
        // The panel always starts collapsed, even when the buttons are shown.
        view.setVisible(false, FLEX_EXTCLOSE);
    }

    /**
     * 展开按钮为当前页签打开面板，收起按钮收起面板
     */
    public void clickExtControlButton(AbstractFormPlugin plugin, String key) {
        // Only the conversion-rule editor plugin can open the panel, and clicks by anyone not
        // allowed to edit are ignored.
        if (!(plugin instanceof ConvertRuleEdit) || !isEditable()) {
            return;
        }
        ShowFormHelper helper = new ShowFormHelper((ConvertRuleEdit) plugin);
        if (BUTTON_DOWN_EXTCLOSE.equals(key)) {
            String tab = plugin.getView().getPageCache().get(PAGECACHEKEY_TAB_SELECT);
            // Falls back to the base tab when no tab switch has been cached yet.
            helper.showExtCloseFlex(StringUtils.isBlank(tab) ? "tbpage_base" : tab);
        } else if (BUTTON_UP_EXTCLOSE.equals(key)) {
            helper.unshowExtCloseFlex(true);
        }
    }

    /**
     * 记下切换前后的页签；面板打开时随页签切换
     */
    public void changeTabSelected(AbstractFormPlugin plugin, String tabKey) {
        String before = plugin.getView().getPageCache().get(PAGECACHEKEY_TAB_SELECT);
        // The previous tab is stored only if one was cached, so after the first switch the
        // "before" key may still be empty.
        if (before != null) {
            plugin.getView().getPageCache().put(PAGECACHEKEY_TAB_SELECT_BEFORE, before);
        }
        plugin.getView().getPageCache().put(PAGECACHEKEY_TAB_SELECT, tabKey);
        if (plugin instanceof ConvertRuleEdit) {
            ShowFormHelper helper = new ShowFormHelper((ConvertRuleEdit) plugin);
            // The panel is redrawn for the new tab only when it is already open; a closed panel
            // stays closed.
            if (helper.isExtCloseFlexShown()) {
                helper.showExtCloseFlex(tabKey);
            }
        }
    }
}
