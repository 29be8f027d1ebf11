/*
 * Gathers the rows a trace from the LookUpTrackerEdit plugin reaches, downstream or upstream, and
 * groups them by main table id. Each group is a SearchLinkBill holding bill ids and, per entry
 * entity key, the linked entry row ids. Table definitions from ConvertMetaServiceHelper turn each
 * row's table id into the entry key that the list form uses.
 */
package kd.bos.form.plugin.botp.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.botp.SearchLinkBill;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowComparator;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.botp.LookUpTrackerEdit;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * 联查分录：按联查方向（lookuptype）与关联节点（linknodes），找出每个单据主表关联的单据及其关联的分录行
 */
public class LookUpTrackerUtil {

	private final LookUpTrackerEdit plugin;

	private final IFormView view;

	public LookUpTrackerUtil(LookUpTrackerEdit plugin, IFormView view) {
		this.plugin = plugin;
		this.view = view;
	}

	/**
	 * 主表id -> 关联的单据id与分录行id
	 */
	public Map<Long, SearchLinkBill> findMainTableIds() {
		List<BFRowId> rowIds = new ArrayList<BFRowId>();
		// Looking down takes every descendant of each link-down node; looking up takes the getSId
		// row id of each node after BFRowComparator.compareLinkUpNodes. If neither flag holds, the
		// returned map is empty.
		if (plugin.isLookDown()) {
			for (BFRowLinkDownNode node : plugin.getLinkDownNodes()) {
				for (BFRowLinkDownNode targetNode : node.findAllChildNodes()) {
					rowIds.add(targetNode.getRowId());
				}
			}
		} else if (plugin.isLookUp()) {
			for (BFRow row : BFRowComparator.compareLinkUpNodes(plugin.getLinkUpNodes())) {
				rowIds.add(row.getSId());
			}
		}
		// LinkedHashMap keeps main tables in the order in which their first row appears.
		Map<Long, SearchLinkBill> linkBills = new LinkedHashMap<Long, SearchLinkBill>();
		for (BFRowId rowId : rowIds) {
			SearchLinkBill linkBill = linkBills.get(rowId.getMainTableId());
			if (linkBill == null) {
				linkBill = new SearchLinkBill();
				linkBills.put(rowId.getMainTableId(), linkBill);
			}
			linkBill.getBillIdList().add(rowId.getBillId());
			TableDefine tableDefine = ConvertMetaServiceHelper.loadTableDefine(rowId.getTableId());
			// Rows of the main table itself add no entry ids. A table id with no definition also
			// adds none, but its bill id was still recorded above.
			if (tableDefine != null && !rowId.getTableId().equals(rowId.getMainTableId())) {
				HashSet<Long> entryIds = linkBill.getEntryIds().get(tableDefine.getEntityKey());
				if (entryIds == null) {
					entryIds = new HashSet<Long>();
					linkBill.getEntryIds().put(tableDefine.getEntityKey(), entryIds);
				}
				entryIds.add(rowId.getEntryId());
			}
		}
		return linkBills;
	}
}
