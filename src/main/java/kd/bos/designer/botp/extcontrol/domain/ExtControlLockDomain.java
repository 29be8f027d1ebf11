/*
 * Applies and checks extension-control locks on the conversion rule editor. isControlled reads the
 * suppliers on every call and is the exact negation of the edit check in ExtControlEditDomain. The
 * lock models come from ExtControlModelFactory on each use. Locks are lifted before the tree node
 * changes and reapplied after, while the click handlers refuse buttons and hyperlinks that a model
 * marks as locked. The element data travels between the rule and the page cache through
 * DataHelper.
 */
package kd.bos.designer.botp.extcontrol.domain;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.helper.DataHelper;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.designer.botp.extcontrol.model.FieldMappingLockExtControlModel;
import kd.bos.designer.botp.extcontrol.model.factory.ExtControlModelFactory;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.form.IFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.botp.common.RuleIsvHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 扩展管控的锁定：规则的扩展管控元素在页面缓存中；显示一条规则后加上元素要求的锁定，离开前解除。
 * 规则的发布者编辑自己的原生规则时不锁定；其他情况（他人的规则、扩展或继承的规则）按元素锁定。
 */
public class ExtControlLockDomain {
    private final Supplier<String> ruleIsv;
    private final Supplier<Boolean> isRootNode;
    private final DataHelper dataHelper = new DataHelper();

    public ExtControlLockDomain(Supplier<String> ruleIsv, Supplier<Boolean> isRootNode) {
        this.ruleIsv = ruleIsv;
        this.isRootNode = isRootNode;
    }

    /** 当前规则是否受扩展管控：不是当前开发商自己的原生规则 */
    public boolean isControlled() {
        String isv = ruleIsv.get();
        boolean own = StringUtils.isBlank(isv) || isv.equals(RuleIsvHelper.getUserIsv());
        // A rule is free only when it is the current developer's own and a root node; a rule of
        // another developer, or any non-root rule, is controlled.
        return !(own && isRootNode.get());
    }

    private List<AbstractFieldExtControlModel> models() {
        return ExtControlModelFactory.getConvertModelListener();
    }

    public void beforeTreeNodeChange(AbstractFormPlugin plugin) {
        for (AbstractFieldExtControlModel model : models()) {
            // Unlocking is not gated by isControlled, so locks left by the previous rule are
            // lifted whatever rule comes next.
            model.extendUnlock(plugin.getView());
        }
    }

    public void beforeTreeNodeChange(AbstractFormPlugin plugin, String barItemKey) {
        // The bar item key does not change the outcome; both overloads do the same thing.
        beforeTreeNodeChange(plugin);
    }

    public void afterTreeNodeChange(AbstractFormPlugin plugin) {
        // Free rules are left unlocked after the change, because the locks were already lifted
        // beforehand.
        if (!isControlled()) {
            return;
        }
        for (AbstractFieldExtControlModel model : models()) {
            model.extendLock(plugin.getView());
        }
    }

    public void afterTreeNodeChange(AbstractFormPlugin plugin, String barItemKey) {
        afterTreeNodeChange(plugin);
    }

    /**
     * 受管控的规则上，被全局条件禁用的工具栏按钮、或焦点行被禁止该操作的行按钮，点击时终止并提示
     */
    public void stopAndTipsButton(BeforeItemClickEvent evt, IFormView view) {
        if (!isControlled()) {
            return;
        }
        String itemKey = evt.getItemKey();
        for (AbstractFieldExtControlModel model : models()) {
            for (PageLockModel lock : model.buildLockModels(view)) {
                // Only locks of type 0 whose field list names the clicked item stop the click; a
                // null field list is skipped.
                if (lock.getType() == 0 && lock.getLockFields() != null && Arrays.asList(lock.getLockFields()).contains(itemKey)) {
                    stop(evt, view, ResManager.loadKDString("当前规则已被出厂管控，禁止此操作。", "ExtControlLockDomain_0", "bos-botp-formplugin"));
                    // Returns after the first stop, so a single click shows at most one tip.
                    return;
                }
            }
            // For row locks, the button is refused only when the grid's focus row is among the
            // rows locked for that button; the same button on an unlocked row goes through.
            Optional<PageLockModel> rowLock = model.extendButtonTip(view);
            if (rowLock.isPresent() && rowLock.get().getButtonForLockRows().containsKey(itemKey)) {
                AbstractGrid grid = view.getControl(rowLock.get().getEntryGridNumber());
                int focusRow = grid.getEntryState().getFocusRow();
                if (rowLock.get().getButtonForLockRows().get(itemKey).contains(focusRow)) {
                    stop(evt, view, ResManager.loadKDString("当前行已被出厂管控，禁止此操作。", "ExtControlLockDomain_1", "bos-botp-formplugin"));
                    return;
                }
            }
        }
    }

    private static void stop(BeforeItemClickEvent evt, IFormView view, String tip) {
        // Cancelling the event stops the click, and the tip tells the user why.
        evt.setCancel(true);
        view.showTipNotification(tip);
    }

    /**
     * 受管控的锁定行上，不参与联动的超链接（如清除源字段）点击时终止并提示
     */
    public boolean stopAndTipsHyperLink(HyperLinkClickEvent e, IFormView view) {
        if (!isControlled()) {
            return false;
        }
        for (AbstractFieldExtControlModel model : models()) {
            Optional<PageLockModel> noLink = model.extendNoLink(view);
            // Refused only when the clicked field is one of the no-link fields and the clicked row
            // is a locked row.
            if (noLink.isPresent() && noLink.get().getNoLinkNums().contains(e.getFieldName())
                    && noLink.get().getLockRows().contains(e.getRowIndex())) {
                view.showTipNotification(ResManager.loadKDString("当前行已被出厂管控，禁止此操作。", "ExtControlLockDomain_1", "bos-botp-formplugin"));
                // The event itself is not cancelled here; true tells the caller that the click was
                // refused and a tip was shown.
                return true;
            }
        }
        return false;
    }

    /**
     * 页面缓存中的扩展管控元素写回规则
     */
    public void setExtControlDataToConvertRule(AbstractFormPlugin plugin, ConvertRuleElement rule) {
        // Writes the page-cache elements back onto the rule; updateExtControlDataFromConvertRule
        // does the reverse.
        rule.setExtElements(dataHelper.getExtControlElements(plugin.getView()));
    }

    /**
     * 规则的扩展管控元素放入页面缓存
     */
    public void updateExtControlDataFromConvertRule(IFormView view, ConvertRuleElement rule) {
        dataHelper.refreshExtControlElements(view, rule.getExtElements());
    }

    /**
     * 受管控时，字段映射中被锁定的行
     */
    public Set<Integer> getLockRowsFromFieldMapping(IFormView view) {
        Set<Integer> rows = new HashSet<>();
        if (!isControlled()) {
            // A free rule yields an empty set, never null.
            return rows;
        }
        for (AbstractFieldExtControlModel model : models()) {
            if (model instanceof FieldMappingLockExtControlModel) {
                // Rows from every field-mapping model are merged, and the set drops rows that more
                // than one model locks.
                rows.addAll(((FieldMappingLockExtControlModel) model).getPageLocksFromField(view).getLockRows());
            }
        }
        return rows;
    }
}
