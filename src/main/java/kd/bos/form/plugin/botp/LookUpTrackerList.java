/*
 * List plug-in that, when the list was opened to trace linked entries, cuts each bill's entry
 * collections in the page data down to the rows whose ids the link search found, before the page
 * is packaged for display.
 */
package kd.bos.form.plugin.botp;

import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.SearchLinkBill;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 联查列表插件：联查分录时（issearchentry），列表只显示关联的分录行
 */
public class LookUpTrackerList extends AbstractListPlugin {

	@Override
	public void beforePackageData(BeforePackageDataEvent e) {
		super.beforePackageData(e);
		Object searchEntry = this.getView().getFormShowParameter().getCustomParam("issearchentry");
		SearchLinkBill linkBill = this.getView().getFormShowParameter().getCustomParam("lookUpBillEntry");
		// The flag must be Boolean.TRUE, and the search result must be present; otherwise every
		// row stays.
		if (!Boolean.TRUE.equals(searchEntry) || linkBill == null) {
			return;
		}
		for (DynamicObject bill : e.getPageData()) {
			for (Map.Entry<String, HashSet<Long>> entry : linkBill.getEntryIds().entrySet()) {
				DynamicObjectCollection rows = bill.getDynamicObjectCollection(entry.getKey());
				// Matching rows go into a new collection owned by the bill, which then replaces
				// the old one; entries not named in getEntryIds keep all their rows.
				DynamicObjectCollection linkedRows = new DynamicObjectCollection(rows.getDynamicObjectType(), bill);
				for (DynamicObject row : rows) {
					if (entry.getValue().contains(row.getLong("id"))) {
						linkedRows.add(row);
					}
				}
				bill.set(entry.getKey(), linkedRows);
			}
		}
	}
}
