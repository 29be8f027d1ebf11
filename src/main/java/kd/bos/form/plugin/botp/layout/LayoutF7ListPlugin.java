/*
 * Before each page of layout list rows is packaged, this list plugin relabels bill and base layout
 * rows as their mobile counterparts, one row at a time.
 */
package kd.bos.form.plugin.botp.layout;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 布局F7列表Plugin
 */
public class LayoutF7ListPlugin extends AbstractListPlugin {

	private BotpLayoutManager botpLayoutManager = new BotpLayoutManager();

	@Override
	public void beforePackageData(BeforePackageDataEvent e) {
		for (DynamicObject formMeta : e.getPageData()) {
			botpLayoutManager.resetMobileLayout(formMeta);
		}
	}
}
