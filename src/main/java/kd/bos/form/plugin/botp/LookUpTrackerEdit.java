/*
 * Once data is bound, opens a tab for each kind of bill linked to the current bill, and further
 * tabs for cross-tenant linked bills. The link data arrives in the show parameter's custom params:
 * lookuptype picks upstream, downstream or all links, and linknodes is a Base64 payload that is
 * deserialized to the matching node or row type. Bill ids are grouped by main table id, and each
 * group becomes either one bill form or a list filtered by linked primary keys. Each opened page
 * id is kept in the page cache under its entity number or cross-tenant key, and close callbacks
 * take entries out until none remain.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.SearchLinkBill;
import kd.bos.entity.botp.ctbotp.CtBotpLinkBill;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowComparator;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.botp.util.LookUpTrackerUtil;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * Open page ids are kept in the page cache under CACHEKEY_PAGEIDS rather than in a field, so
 * closedCallBack sees what showAllList recorded.
 */
public class LookUpTrackerEdit extends AbstractFormPlugin implements TreeNodeClickListener {
	
	private static final Log log = LogFactory.getLog(LookUpTrackerEdit.class);
	
	private static final String CACHEKEY_PAGEIDS = "pageids";
	
	/**
	 * Key of the tab container that every opened bill or list is placed into as a new tab page.
	 */
	private static final String KEY_TABBILLS = "tabbills";
	
	/**
	 * Table definitions by main table id, filled on demand by loadTableDefine; a null result is
	 * not stored, so a missing id is queried again on each call.
	 */
	private Map<Long,TableDefine> tableDefines=new HashMap<Long,TableDefine>();
	
	private Map<String,TableDefine> mainTableDefines=new HashMap<String,TableDefine>();
	
	/**
	 * Entity number or cross-tenant key mapped to the page id opened for it during one showAllList
	 * pass; cleared at its start and written to the page cache at its end.
	 */
	private Map<String,String> childPageIds=new HashMap<String,String>();
	
	private Map<String,String> checkRightAppIds;
	
	/**
	 * Parses track_checkrightappids as JSON once per instance; a blank param yields an empty map,
	 * so callers can call get on it directly.
	 */
	private Map<String,String> getCheckRightAppIds(){
		if(checkRightAppIds==null) {
			String appIds=(String)this.getView().getFormShowParameter().getCustomParam("track_checkrightappids");
			if(StringUtils.isBlank(appIds)) {
				checkRightAppIds=new HashMap<String,String>();
			}else {
				checkRightAppIds=SerializationUtils.fromJsonString(appIds, Map.class);
			}
		}
		return checkRightAppIds;
	}
	
	/**
	 * Only the text true, compared without regard to case by Boolean.parseBoolean, turns on edit
	 * status; blank or any other value means view.
	 */
	private boolean isShowEditStatus() {
		boolean isEditStatus=false;
		String showStatusParam=(String)this.getView().getFormShowParameter().getCustomParam("botp_track_edit_status");
		if(StringUtils.isNotBlank(showStatusParam)) {
			isEditStatus=Boolean.parseBoolean(showStatusParam);
		}
		return isEditStatus;
	}
	
	private boolean isSearchEntry() {
		boolean isSearchEntry=false;
		// Read as Object and converted with toString, so a Boolean true passed as the param works
		// as well as the text true.
		Object searchEntry=this.getView().getFormShowParameter().getCustomParam("issearchentry");
		if(StringUtils.isNotBlank(searchEntry)) {
			isSearchEntry=Boolean.parseBoolean(searchEntry.toString());
		}
		return isSearchEntry;
	}
	
	/**
	 * Splits botp_track_cust_plugin on commas, dropping blanks and repeats while keeping
	 * first-seen order; for example "a,,b,a" gives [a, b].
	 */
	private List<String> getCustPlugins(){
		String custPlugParam=(String)this.getView().getFormShowParameter().getCustomParam("botp_track_cust_plugin");
		if(StringUtils.isBlank(custPlugParam)) {
			return new ArrayList<String>(0);
		}
		String[] custPlugClassNames=StringUtils.split(custPlugParam, ",");
		List<String> list=new ArrayList<String>(custPlugClassNames.length);
		for(String className:custPlugClassNames) {
			if(StringUtils.isNotBlank(className)&&!list.contains(className)) {
				list.add(className);
			}
		}
		return list;
	}

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		showAllList();
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// The action id is the key given to CloseCallBack, either an entity number or a
		// tenant+account+entity key for cross-tenant tabs, so this one path handles both kinds.
		String entityNumber=closedCallBackEvent.getActionId();
		String pageId=getPageId(entityNumber);
		if(StringUtils.isNotBlank(pageId)) {
			closePage(entityNumber);
		}		
	}

	/**
	 * Rebuilds the tabs: picks normal or search-entry link data, opens one tab per main table,
	 * then records the opened page ids.
	 */
	private void showAllList() {
		childPageIds.clear();
		if(!isSearchEntry()) {
			Map<Long, HashSet<Long>> mainTableIdMap = findMainTableIds();
			for(Map.Entry<Long, HashSet<Long>> entry : mainTableIdMap.entrySet()) {
				Long mainTableId = entry.getKey();
				HashSet<Long> billIds = entry.getValue();
				showList(mainTableId, billIds, null, false);
			}

			//打开跨租户单据页签
			Map<String,List<CtBotpLinkBill>> ctBotpLinkMaps=getCtBotpLinkMaps();
			// getCtBotpLinkMaps returns null when no cross-tenant bills were passed, hence this
			// check; each map entry becomes one tab.
			if(MapUtils.isNotEmpty(ctBotpLinkMaps)){
				for(Map.Entry<String,List<CtBotpLinkBill>> entry:ctBotpLinkMaps.entrySet()){
					List<CtBotpLinkBill> ctBotpLinkBills=entry.getValue();
					showCtBotpBillList(ctBotpLinkBills);
				}
			}
		}else {
			// Search-entry mode hands the lookup to LookUpTrackerUtil, skips entries with a null
			// key or value, and opens no cross-tenant tabs.
			LookUpTrackerUtil lookUpTrackerUtil = new LookUpTrackerUtil(this, this.getView());
			Map<Long,SearchLinkBill> mainTableIds = lookUpTrackerUtil.findMainTableIds();
			for(Map.Entry<Long, SearchLinkBill> entry : mainTableIds.entrySet()) {
				if(null != entry && null != entry.getKey() && null != entry.getValue()) {
					Long mainTableId = entry.getKey();
					SearchLinkBill searchLinkBill = entry.getValue();
					showList(mainTableId, searchLinkBill.getBillIdList(), searchLinkBill, true);
				}				
			}
		}
		
		// Stores the map as JSON under CACHEKEY_PAGEIDS, where getPageId and closePage read it
		// later.
		putPageIds(childPageIds);
	}
	
	private void showList(Long mainTableId,HashSet<Long> billIds, SearchLinkBill searchLinkBill, boolean isSearchEntry) {
		// Returns without a tab when the table definition cannot be loaded, when a page for the
		// entity is already recorded, or when there are no bill ids.
		TableDefine tableDefine=loadTableDefine(mainTableId);
		if(tableDefine==null) {
			return ;
		}
		String entityNumber=tableDefine.getEntityNumber();
		String pageId=getPageId(entityNumber);
		if(StringUtils.isNotBlank(pageId)) {
			return ;
		}
		if(billIds==null||billIds.size()==0) {
			return ;
		}
		if(!isSearchEntry) {
			String lookUpTrackerUseList=(String)this.getView().getFormShowParameter().getCustomParam("lookuptracker_use_list");
			// One bill opens as a form unless lookuptracker_use_list is true; for example bill ids
			// {7} with the param unset open bill 7 directly, while {7, 8} open a list.
			if(billIds.size()==1&&!Boolean.parseBoolean(lookUpTrackerUseList)) {
				BillShowParameter showParameter=createBillShowParameter(entityNumber,billIds.iterator().next());
				if(showParameter!=null) {
					this.getView().showForm(showParameter);
					childPageIds.put(entityNumber, showParameter.getPageId());
					return ;
				}
			}
		}
		
		// Reached in search-entry mode, for two or more bills, when lookuptracker_use_list is
		// true, or when no bill parameter was built.
		ListShowParameter showParameter=createShowParameter(entityNumber, billIds, searchLinkBill, isSearchEntry);
		if(showParameter!=null) {
			this.getView().showForm(showParameter);
			childPageIds.put(entityNumber, showParameter.getPageId());
		}
	}
	/**
	* 跨租户动态表单显示
	*/
	protected ListShowParameter createCtBotpShowParameter(String entityName,String entityNumber, HashSet<Long> billIds,String key) {
		// Here entityNumber is the cross-tenant tracking form id, entityName fills the caption
		// that marks the tab as cross-tenant, and key becomes the close-callback action id that
		// closedCallBack looks pages up by.
		ListShowParameter showParameter=new ListShowParameter();
		showParameter.setBillFormId(entityNumber);
		showParameter.getCustomParams().put("isIgnoreLicense", true);
		showParameter.getCustomParams().put("bos_call_source_type", "botp_track");
		String appId=getCheckRightAppIds().get(entityNumber);
		if(StringUtils.isNotBlank(appId)) {
			showParameter.getCustomParams().put("checkRightAppId", appId);
		}
		showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
		showParameter.getOpenStyle().setTargetKey(KEY_TABBILLS);
		showParameter.setShowTitle(false);
		//标签页打开时，对标签页的名称进行修改
		String caption = String.format(ResManager.loadKDString("%s(跨租户)", "LookUpTrackerEdit_3", 
				"bos-botp-formplugin", new Object[0]),entityName);
		showParameter.setCaption(caption);

		CloseCallBack closeCallBack=new CloseCallBack(this, key);
		showParameter.setCloseCallBack(closeCallBack);
		for(Long billId: billIds) {
			showParameter.addLinkQueryPkId(billId);
		}	
		// LookUpTrackerList is always added first, ahead of any plugins from
		// botp_track_cust_plugin.
		showParameter.addCustPlugin("kd.bos.form.plugin.botp.LookUpTrackerList");
		List<String> custPlugins=getCustPlugins();
		if(!custPlugins.isEmpty()) {
			for(String custPlugin:custPlugins) {
				showParameter.addCustPlugin(custPlugin);
			}
		}
		showParameter.setHasRight(true);

		return showParameter;
	}
	/**
	* 组装并打开跨租户单据新页签
	*/
	private void showCtBotpBillList(List<CtBotpLinkBill> ctBotpLinkBills){
		if(ctBotpLinkBills==null||ctBotpLinkBills.size()==0) {
			return ;
		}
		// Every bill in the list shares one key because getCtBotpLinkMaps grouped them by it, so
		// the first bill supplies the name and key.
		CtBotpLinkBill ctBotpLinkBill=ctBotpLinkBills.get(0);
		String name;
		String formId = null;
		String key = null;
			// Upstream applies only when lookuptype is exactly lookup; blank or lookdown gives
			// downstream, and any other value returns without a tab. Key example: tenant code T1,
			// account 100 and entity key bill_a give T1100bill_a.
			if(isLookUp() && !isLookDown()) {
				name = ctBotpLinkBill.getsEntityName();
				formId="bos_ctbotp_trackup";
				key = ctBotpLinkBill.getsTenantCode() + ctBotpLinkBill.getsAccountId() + ctBotpLinkBill.getsEntityKey();
			}else if(isLookDown()){
				name = ctBotpLinkBills.get(0).gettEntityName();
				formId="bos_ctbotp_trackdown";
				key=ctBotpLinkBill.gettTenantCode() + ctBotpLinkBill.gettAccountId()+ ctBotpLinkBill.gettEntityKey();
			}else{
				return ;
			}
		log.info("查询跨租户关联关系，fromid:"+formId+"name:"+name+"key:"+key);
		// Distinct ids of the cross-tenant bills, used as the list's link-query keys.
		HashSet<Long> idList= (HashSet<Long>) ctBotpLinkBills.stream().map(bill -> bill.getId()).collect(Collectors.toSet());

		// A key already recorded in the page cache means its tab is open, so it is not opened
		// again.
		String pageId=getPageId(key);
		if(StringUtils.isNotBlank(pageId)) {
			return ;
		}
		if(idList==null||idList.size()==0) {
			return ;
		}

		ListShowParameter showParameter=createCtBotpShowParameter(name,formId, idList,key);
		if(showParameter!=null) {
			this.getView().showForm(showParameter);
			childPageIds.put(key, showParameter.getPageId());
		}
	}
	
	/**
	 * Builds a single-bill tab: edit status when botp_track_edit_status is true, otherwise view
	 * status with a caption made from the display name and " - " placed into the localized
	 * template; the close callback carries the entity number, and LookUpTrackerList is not added
	 * here.
	 */
	protected BillShowParameter createBillShowParameter(String entityNumber,Long billId) {
		BillShowParameter showParameter=new BillShowParameter();
		showParameter.setFormId(entityNumber);
		showParameter.getCustomParams().put("isIgnoreLicense", true);
		showParameter.getCustomParams().put("bos_call_source_type", "botp_track");
		String appId=getCheckRightAppIds().get(entityNumber);
		if(StringUtils.isNotBlank(appId)) {
			showParameter.getCustomParams().put("checkRightAppId", appId);
		}
		showParameter.setPkId(billId);
		boolean isEditStatus=isShowEditStatus();
		if(isEditStatus) {
			showParameter.setStatus(OperationStatus.EDIT);
		}else {
			showParameter.setStatus(OperationStatus.VIEW);
			//标签页打开时，对标签页的名称进行修改
			showParameter.setShowTitle(false);
			// The entity's metadata must exist, since its display name feeds the caption.
			MainEntityType mainType=EntityMetadataCache.getDataEntityType(entityNumber);
			showParameter.setCaption(String.format(ResManager.loadKDString("%1$s%2$s查看", "LookUpTrackerEdit_2", 
					"bos-botp-formplugin", new Object[0]),mainType.getDisplayName().toString(), " - "));
		}
		//标签页打开
		showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
		showParameter.getOpenStyle().setTargetKey(KEY_TABBILLS);
		
		CloseCallBack closeCallBack=new CloseCallBack(this, entityNumber);
		showParameter.setCloseCallBack(closeCallBack);
		List<String> custPlugins=getCustPlugins();
		if(!custPlugins.isEmpty()) {
			for(String custPlugin:custPlugins) {
				showParameter.addCustPlugin(custPlugin);
			}
		}
		showParameter.setHasRight(true);
		
		return showParameter;
	}
	
	/**
	 * Builds a list tab filtered to the given bill ids through link-query primary keys; in
	 * search-entry mode the SearchLinkBill and the issearchentry flag are passed on to the list's
	 * plugins.
	 */
	protected ListShowParameter createShowParameter(String entityNumber,HashSet<Long> billIds
			,SearchLinkBill searchLinkBill,boolean isSearchEntry) {
		ListShowParameter showParameter=new ListShowParameter();
		showParameter.setBillFormId(entityNumber);
		showParameter.getCustomParams().put("isIgnoreLicense", true);
		showParameter.getCustomParams().put("bos_call_source_type", "botp_track");
		String appId=getCheckRightAppIds().get(entityNumber);
		if(StringUtils.isNotBlank(appId)) {
			showParameter.getCustomParams().put("checkRightAppId", appId);
		}
		showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
		showParameter.getOpenStyle().setTargetKey(KEY_TABBILLS);
		showParameter.setShowTitle(false);
		MainEntityType mainType=EntityMetadataCache.getDataEntityType(entityNumber);
		showParameter.setCaption(mainType.getDisplayName().toString());
		CloseCallBack closeCallBack=new CloseCallBack(this, entityNumber);
		showParameter.setCloseCallBack(closeCallBack);
		if(isSearchEntry) {
			showParameter.getCustomParams().put("lookUpBillEntry", searchLinkBill);
			showParameter.getCustomParams().put("issearchentry", true);
		}
		for(Long billId: billIds) {
			showParameter.addLinkQueryPkId(billId);
		}	
		showParameter.addCustPlugin("kd.bos.form.plugin.botp.LookUpTrackerList");
		List<String> custPlugins=getCustPlugins();
		if(!custPlugins.isEmpty()) {
			for(String custPlugin:custPlugins) {
				showParameter.addCustPlugin(custPlugin);
			}
		}
		showParameter.setHasRight(true);

		return showParameter;
	}
	
	private Map<Long, HashSet<Long>> findMainTableIds(){
		// Order matters: a blank lookuptype makes both isLookDown and isLookUp true, and testing
		// isLookDown first sends it downstream; any non-blank value other than lookdown or lookup
		// reaches the all-links branch.
		if(isLookDown()) {
			return findLookDownMainTableIds();
		}else if(isLookUp()){
			return findLookUpMainTableIds();
		}else {
			return findLookAllMainTableIds();
		}
	}
	
	private Map<Long, HashSet<Long>> findLookUpMainTableIds(){
		// Flattens the upstream nodes into rows with BFRowComparator and keeps each row's source
		// id, so only source bills get tabs.
		List<BFRow> rows=BFRowComparator.compareLinkUpNodes(getLinkUpNodes());
		Map<Long, HashSet<Long>> sourceTableIds = new LinkedHashMap<Long,HashSet<Long>>();
		for(BFRow row:rows) {
			BFRowId rowId=row.getSId();
			addTableBillId(sourceTableIds, rowId);
		}	

		return sourceTableIds;
	}
	
	private Map<Long,HashSet<Long>> findLookDownMainTableIds(){
		// Collects the nodes returned by findAllChildNodes for each top node and groups their bill
		// ids by main table; LinkedHashMap keeps the tab order equal to the order of discovery.
		List<BFRowLinkDownNode> linkDownNodes=getLinkDownNodes();
		List<BFRowLinkDownNode> targetNodes=new ArrayList<BFRowLinkDownNode>();
		for(BFRowLinkDownNode node:linkDownNodes) {
			targetNodes.addAll(node.findAllChildNodes());
		}
		
		Map<Long,HashSet<Long>> targetTableIds=new LinkedHashMap<Long,HashSet<Long>>();
		for(BFRowLinkDownNode targetNode:targetNodes) {
			BFRowId rowId=targetNode.getRowId();
			addTableBillId(targetTableIds, rowId);
		}

		return targetTableIds;
	}
	
	/**
	 * Adds both the source and target id of every row, so bills on either side of a link get tabs.
	 */
	private Map<Long, HashSet<Long>> findLookAllMainTableIds(){
		List<BFRow> allRows=getAllBFRows();
		Map<Long,HashSet<Long>> allTableBillIds=new LinkedHashMap<Long,HashSet<Long>>();
		for(BFRow row:allRows) {
			BFRowId sRowId=row.getSId();
			addTableBillId(allTableBillIds, sRowId);
			BFRowId tRowId=row.getId();
			addTableBillId(allTableBillIds, tRowId);
		}

		return allTableBillIds;
	}

	/**
	 * Groups a bill id under its main table id, creating the set on first use, and the set absorbs
	 * repeats; for example (t1,5), (t1,5), (t2,9) give {t1=[5], t2=[9]}.
	 */
	public void addTableBillId(Map<Long,HashSet<Long>> allTableBillIds,BFRowId rowId) {

		Long mainTableId=rowId.getMainTableId();
		Long billId=rowId.getBillId();
		HashSet<Long> billIds=allTableBillIds.get(mainTableId);
		if(billIds==null) {
			billIds=new HashSet<Long>();
			allTableBillIds.put(mainTableId, billIds);
		}
		if(!billIds.contains(billId)) {
			billIds.add(billId);
		}
	}
	
	/**
	 * True for blank or lookdown; because blank also makes isLookUp true, callers test isLookUp()
	 * && !isLookDown() to mean upstream only.
	 */
	public boolean isLookDown() {
		String lookupType=(String) this.getView().getFormShowParameter().getCustomParam("lookuptype");
		if(StringUtils.isBlank(lookupType)||"lookdown".equals(lookupType)) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isLookUp(){
		String lookupType=(String) this.getView().getFormShowParameter().getCustomParam("lookuptype");
		if(StringUtils.isBlank(lookupType)||"lookup".equals(lookupType)) {
			return true;
		}else {
			return false;
		}
	}
	
	private boolean isLookAll(){
		String lookupType=(String) this.getView().getFormShowParameter().getCustomParam("lookuptype");
		if(StringUtils.isBlank(lookupType)||"lookall".equals(lookupType)) {
			return true;
		}else {
			return false;
		}
	}
	
	public List<BFRowLinkUpNode> getLinkUpNodes() {

		// The same linknodes param is read as link-up nodes here, as link-down nodes below and as
		// BFRows in getAllBFRows, so the reader used has to match what was serialized for the
		// chosen lookuptype; blank gives an empty list.
		String json=(String)this.getView().getFormShowParameter().getCustomParam("linknodes");
		if(StringUtils.isBlank(json)) {

			return new ArrayList<BFRowLinkUpNode>();
		}
		return SerializationUtils.deSerializeFromBase64(json);
	}
	
	public List<BFRowLinkDownNode> getLinkDownNodes() {

		String json=(String)this.getView().getFormShowParameter().getCustomParam("linknodes");
		if(StringUtils.isBlank(json)) {

			return new ArrayList<BFRowLinkDownNode>();
		}
		return SerializationUtils.deSerializeFromBase64(json);
	}

	/**
	 * 获取跨租户上下游单据
	 */
	private List<CtBotpLinkBill> getCtBotpLinkBills() {

		// Cross-tenant links come in a separate ctbotplinknodes param, also Base64; blank gives an
		// empty list.
		String json=(String)this.getView().getFormShowParameter().getCustomParam("ctbotplinknodes");
		if(StringUtils.isBlank(json)) {
			return new ArrayList<CtBotpLinkBill>();
		}
		return SerializationUtils.deSerializeFromBase64(json);
	}

	/**
	 * 组装下、源单据key，用来打开新页签
	 */
	private Map<String,List<CtBotpLinkBill>> getCtBotpLinkMaps() {
		// Groups cross-tenant bills by tenant code + account id + entity key, using the source
		// side for upstream only and the target side otherwise; returns null for no bills and an
		// empty map for any lookuptype outside lookup, lookdown or blank.
		List<CtBotpLinkBill> ctBotpLinkBills=getCtBotpLinkBills();
		if(ctBotpLinkBills==null||ctBotpLinkBills.size()==0) {
			return null;
		}
		Map<String,List<CtBotpLinkBill>> ctBotpLinkMaps=new HashMap<>(16);
		if(isLookUp() && !isLookDown()) {
			for(CtBotpLinkBill ctBotpLinkBill:ctBotpLinkBills) {
				String key = ctBotpLinkBill.getsTenantCode() + ctBotpLinkBill.getsAccountId()+ ctBotpLinkBill.getsEntityKey();
				if(ctBotpLinkMaps.containsKey(key)) {
					List<CtBotpLinkBill> ctBotpLinkBillList=ctBotpLinkMaps.get(key);
					ctBotpLinkBillList.add(ctBotpLinkBill);
				}else {
					List<CtBotpLinkBill> ctBotpLinkBillList=new ArrayList<>(16);
					ctBotpLinkBillList.add(ctBotpLinkBill);
					ctBotpLinkMaps.put(key, ctBotpLinkBillList);
				}
			}
		}else if(isLookDown()) {
			for(CtBotpLinkBill ctBotpLinkBill:ctBotpLinkBills) {
				String key=ctBotpLinkBill.gettTenantCode() + ctBotpLinkBill.gettAccountId()+ ctBotpLinkBill.gettEntityKey();
				if(ctBotpLinkMaps.containsKey(key)) {
					List<CtBotpLinkBill> ctBotpLinkBillList=ctBotpLinkMaps.get(key);
					ctBotpLinkBillList.add(ctBotpLinkBill);
				}else {
					List<CtBotpLinkBill> ctBotpLinkBillList=new ArrayList<>(16);
					ctBotpLinkBillList.add(ctBotpLinkBill);
					ctBotpLinkMaps.put(key, ctBotpLinkBillList);
				}
			}
		}
		return ctBotpLinkMaps;
	}

	
	private List<BFRow> getAllBFRows(){
		String json=(String)this.getView().getFormShowParameter().getCustomParam("linknodes");
		if(StringUtils.isBlank(json)) {

			return new ArrayList<BFRow>();
		}
		return SerializationUtils.deSerializeFromBase64(json);
	}
	
	private TableDefine loadMainTableDefine(String entityNumber) {
		TableDefine tableDefine= mainTableDefines.get(entityNumber);
		if(tableDefine==null) {
			tableDefine=ConvertMetaServiceHelper.loadTableDefine(entityNumber, entityNumber);
			if(tableDefine!=null) {
				mainTableDefines.put(entityNumber, tableDefine);
			}
				}
		return tableDefine;
	}
	
	private TableDefine loadTableDefine(Long tableId) {
		TableDefine tableDefine= tableDefines.get(tableId);
		if(tableDefine==null) {
			// When no definition is found, null is returned and showList skips that table.
			tableDefine=ConvertMetaServiceHelper.loadTableDefine(tableId);
			if(tableDefine!=null) {
				tableDefines.put(tableId, tableDefine);
			}
		}
		return tableDefine;
	}
	
	private String getPageId(String entityNumber) {
		return getPageIds().get(entityNumber);
	}
	
	/**
	 * Removes the closed tab's key; once no keys remain the tracker view itself is closed,
	 * otherwise the smaller map is written back to the page cache.
	 */
	private void closePage(String entityNumber) {
		Map<String,String> pageIds=getPageIds();
		if(pageIds.containsKey(entityNumber)) {
			pageIds.remove(entityNumber);
		}
		if(pageIds.isEmpty()) {
			this.getView().close();
		}else {
			putPageIds(pageIds);
		}
		
	}
	
	public void putPageIds(Map<String,String> childPageIds) {
		this.getPageCache().put(CACHEKEY_PAGEIDS, SerializationUtils.toJsonString(childPageIds));
	}
	
	private Map<String,String> getPageIds(){
		// A blank cache gives a new empty map that is stored only when putPageIds is called;
		// otherwise the JSON is read back as a map of strings.
		String cacheValue=this.getPageCache().get(CACHEKEY_PAGEIDS);
		if(StringUtils.isBlank(cacheValue)) {
			return new HashMap<String,String>();
		}
		
		return SerializationUtils.fromJsonString(cacheValue, Map.class);
	}
}
