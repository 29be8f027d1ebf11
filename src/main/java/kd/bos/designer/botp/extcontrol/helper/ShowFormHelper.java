/*
 * Shows and hides the extension control panel in the rule designer. While the panel is shown, the
 * page cache records which tab it was shown for.
 */
package kd.bos.designer.botp.extcontrol.helper;

import kd.bos.designer.botp.ConvertRuleEdit;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;

import org.apache.commons.lang3.StringUtils;

/**
 * 规则设计界面上扩展管控面板（flex_extclose）的显示与收起；面板显示时，页面缓存记下其所对应的页签
 */
public class ShowFormHelper implements ExtControlConstant {
    private final ConvertRuleEdit plugin;

    public ShowFormHelper(ConvertRuleEdit plugin) {
        this.plugin = plugin;
    }

    public boolean isExtCloseFlexShown() {
        // The shown state comes from the cache entry, not from the control, so after
        // unshowExtCloseFlex(false) this still returns true.
        return StringUtils.isNotBlank(plugin.getView().getPageCache().get(PAGECACHE_KEY_FLEX_SHOW));
    }

    /**
     * 为页签显示扩展管控面板
     */
    public void showExtCloseFlex(String tabKey) {
        plugin.getView().setVisible(true, FLEX_EXTCLOSE);
        // A blank tab key would make isExtCloseFlexShown report false even though the panel is
        // visible.
        plugin.getView().getPageCache().put(PAGECACHE_KEY_FLEX_SHOW, tabKey);
    }

    /**
     * 收起扩展管控面板；清除时连同所记的页签一并清除
     */
    public void unshowExtCloseFlex(boolean clear) {
        plugin.getView().setVisible(false, FLEX_EXTCLOSE);
        if (clear) {
            plugin.getView().getPageCache().remove(PAGECACHE_KEY_FLEX_SHOW);
        }
    }
}
