/*
 * Serves a bill edit form opened as a child of a conversion-result page. It rebuilds the target
 * bill from the conversion result kept in the parent page cache, and after a save, submit or audit
 * it writes the bill number, status and pk back into the parent's current row and updates the
 * parent's counters. The parent page cache is the shared state: it holds the serialized conversion
 * result, the current row index, the save, submit and audit counters, the attachment-panel data
 * and the list of locked bill ids. beforeBindData records whether the parent is the
 * conversion-result form, and that flag gates both beforeDoOperation and afterDoOperation. On page
 * release the conversion result and the push locks on source bills are released, unless the
 * keepresult parameter is true.
 */
package kd.bos.form.plugin.botp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertResultMutex;
import kd.bos.entity.botp.helper.AttachmentPanelConvertHelper;
import kd.bos.entity.botp.runtime.AttachmentItemInfo;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.Audit;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.botp.util.ConvertResultFormUtil;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.DataMutex;
import kd.bos.service.botp.facade.ConvertResultFormEditFacade;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;

import org.apache.log4j.Logger;

/**
 * @describe 转换追踪-编辑界面插件
 */
public class ConvertTrackerEdit extends AbstractBillPlugIn{

	private static Logger log = Logger.getLogger(ConvertTrackerEdit.class);

	/**
	 * Keys of the two title panels that hideMainBar hides together.
	 */
	private static final String KEY_TITLE_PANEL_BILL = "titlepanel";
	private static final String KEY_TITLE_PANEL_BASE = "titleapanel";
	
	/**
	 * Key in the parent page cache holding, as a decimal string, the index of the parent grid row
	 * whose bill this child edits; both createNewData and updateParentViewStatus read it.
	 */
	private static final String CACHEKEY_CURRBILLINDEX = "currbillindex";
	
	private static final String KEY_CACHEPAGEID = "pageid";
	/**
	 * Parent row column for the status code written by afterDoOperation: "1" saved, "2" submitted,
	 * "3" audited.
	 */
	private static final String KEY_SAVESTATUS = "savestatus";
	private static final String KEY_BILLSTATUS = "billstatus";
	private static final String KEY_PKVALUE = "pkvalue";
	private static final String KEY_BILLNO = "billno";
	
	/**
	 * Counters kept as decimal strings in the parent page cache; updateParentViewStatus parses
	 * them with Integer.parseInt, so the ones it touches must already be present and numeric.
	 */
	private static final String CACHEKEY_SAVECOUNT = "savecount";
	private static final String CACHEKEY_SUBMITCOUNT = "submitcount";
	private static final String CACHEKEY_AUDITCOUNT = "auditcount";
	private static final String CACHEKEY_BILLCOUNT = "billcount";	
	
	private static final String KEY_LBLSAVESTATUS = "lblsavestatus";
	
	/**
	 * Resource project name passed to every ResManager.loadKDString call in this class.
	 */
	private static final String BOS_BOTP_FORMPLUGIN="bos-botp-formplugin";
    /**
     * Lock operation key, also the operationKey that loadMutexGroupId matches in the
     * network-control configuration.
     */
    private static final String MUTEX_OPERATIONKEY = "modify";
    private static final String MUTEX_REQUIRE_ERROR = "MUTEX_REQUIRE_ERROR";
    /**
     * Parent cache key under which cacheMutexPKValue keeps a JSON list of the bill ids locked from
     * child pages.
     */
    private static final String CACHEKEY_MUTEX = "mutxt";
    private static final String ISEXISTCONFIRMMSG= "isExistConfirmMsg";
    
    /**
     * Filled lazily by getConvertResult; once set, later calls reuse this deserialized instance,
     * so releaseResult and releasePushMutex work on the same object.
     */
    private ConvertOperationResult convertOperationResult;
    private ConvertResultFormEditFacade convertFormEditFacade = ConvertResultFormEditFacade.getInstance();
   
    //附件面板-临时附件更新标记
    private Boolean skipTempAttachmentUpdate = false;
    /**
     * Suffix appended to the bill pk to build a parent-cache marker recording that this bill's
     * temp attachment cache was already built.
     */
    private static final String TEMP_ATTACHMENT_FLAG = "TempAttachmentFlag";
    
    /**
     * String value written into operate option variables to switch them off.
     */
    private static final String KEY_FALSE = "false";

	/**
	 * create new data
	 */
	@Override
	public void createNewData(BizDataEventArgs e) {
		super.createNewData(e);
		// Without a parent view there is no conversion result to load, so the data built by super
		// is kept.
		IFormView parentView = 
				this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		if(parentView == null) {
			return ;
		}
		// Example: if the parent cache holds "2", the pageid value in row 2 of the parent grid
		// names the cached target bill; with no index the code goes straight to the show
		// parameter's cachePageId.
		String currRowIndex = parentView.getPageCache().get(CACHEKEY_CURRBILLINDEX);
		String cachePageId = null;
		if(currRowIndex != null) {
			int rowIndex = Integer.parseInt(currRowIndex);
			cachePageId = (String)parentView.getModel().getValue(KEY_CACHEPAGEID, rowIndex);
		}
		if(StringUtils.isBlank(cachePageId)) {
			cachePageId = ((BillShowParameter)this.getView().getFormShowParameter()).getCachePageId();
			if(StringUtils.isBlank(cachePageId)) {
				return ;
			}
		}
		ConvertOperationResult convertResult = getConvertResult();
		if(convertResult == null) {
			return ;
		}
		// Lets loadTargetDataObject fill referenced base data through
		// BusinessDataServiceHelper.loadRefence while it rebuilds the target bill.
		IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {

			@Override
			public void fillReferenceData(Object[] dataEntitys, IDataEntityType dType) {
				BusinessDataServiceHelper.loadRefence(dataEntitys, dType);
			}
		};
		MainEntityType mainType = this.getModel().getDataEntityType();
		// When this returns null the flag loop is skipped and null is still handed to
		// setDataEntity below.
		DynamicObject dataEntity = convertResult.loadTargetDataObject(refDataProvider, mainType, cachePageId);
		if(dataEntity != null) {
			IPageCache pageCache = parentView.getService(IPageCache.class);
			// The facade receives the parent cache together with the loaded bill before the view
			// binds it.
			convertFormEditFacade.beforeCreateDataForChildView(pageCache,dataEntity);

			// Parse flattens the bill into its header and entry rows grouped by entity key, so
			// every row of every entity can be visited.
			ExtendedDataEntitySet dataEntitySet = new ExtendedDataEntitySet();
			dataEntitySet.Parse(new DynamicObject[]{dataEntity}, mainType);
			for(EntityType entityType : mainType.getAllEntities().values()) {
				ExtendedDataEntity[] extDataEntitys = dataEntitySet.FindByEntityKey(entityType.getName());
				if(extDataEntitys == null) {
					continue;
				}
				for(ExtendedDataEntity extDataEntity : extDataEntitys) {
					// Rows that carry business changes from the conversion are also flagged as
					// push-changed.
					if(extDataEntity.getDataEntity().getDataEntityState().isBizChanged()) {
						extDataEntity.getDataEntity().getDataEntityState().setPushChanged(true);
					}
				}
			}
		}
		e.setDataEntity(dataEntity);
		// The bill is supplied ready-made, so the afterCreateNewData event is not raised for it.
		e.setFireAfterCreateNewData(false);
	}
	
	@Override
	public void beforeBindData(EventObject e){
		super.beforeBindData(e);
		// Recomputed on every bind and stored as "true" or "false" in this page's cache.
		// isConvertResultPage reads it back, so the operation hooks see false until a bind has
		// happened.
		boolean isConvertResultPage = false;
		String parentPageId = this.getView().getFormShowParameter().getParentPageId();
		if(StringUtils.isNotBlank(parentPageId)){
			IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
			if(parentView != null){
				isConvertResultPage = "botp_convertresult".equals(parentView.getEntityId());
			}
		}
		this.getPageCache().put("isConvertResultPage", String.valueOf(isConvertResultPage));
		
		//未在操作后刷新视图时，更新临时附件缓存
		if(!skipTempAttachmentUpdate){
			updateTempAttachmentCache();
		}
	}
	
	/**
	 * 操作之前，设置是否显示消息和是否严格模式控制
	 * 转单结果页面中，设置保存，提交，审核操作的参数
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		if(!isConvertResultPage()) {
			return;
		}
		// Only Audit options are given defaults here, and values a caller already set are kept;
		// for Save and Submit the afterOperation parameter is removed instead.
		Object source = args.getSource();
		if(source instanceof Audit){
			Audit audit = (Audit)args.getSource();
			OperateOption operateOption = audit.getOption();
			if(!operateOption.containsVariable("isshowmessage")){
				operateOption.setVariableValue("isshowmessage", KEY_FALSE);
			}
			if(!operateOption.containsVariable("isStrict")) {
				operateOption.setVariableValue("isStrict", KEY_FALSE);
			}
		}else if(source instanceof Save){
			((Save)source).getParameter().remove("afterOperation");
		}else if(source instanceof Submit){
			((Submit)source).getParameter().remove("afterOperation");
		}
	}
	
	/**
	 * Copies this bill's attachment-panel data from the parent cache into this page's cache, under
	 * a key built from this page id, and converts each control's attachment list into its
	 * temp-cache form. It then sets a marker for the bill in the parent cache.
	 */
	private void updateTempAttachmentCache() {
		IPageCache cache = this.getPageCache();
		IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		if(parentView == null) {
			return ;
		}
		IPageCache parentCache = parentView.getService(IPageCache.class);
		// The bill pk links this child to its entries in the parent's attachment data and to the
		// marker.
		Object pkId = this.getModel().getDataEntity().getPkValue();
		// Outside the conversion-result page the copy runs only once per bill, because the marker
		// written below makes later binds return here. On the conversion-result page the copy is
		// rebuilt on every bind.
		if(!isConvertResultPage() &&  parentCache.get(pkId + TEMP_ATTACHMENT_FLAG) != null){
			//非转单结果页面，若附件临时缓存已更新，则跳过
			return;
		}
		Map<String, List<Map<String, Object>>> attachmentMap = getAttachmentPanelCache(parentCache, pkId);
		if(attachmentMap == null) {
			return ;
		}
		// replaceAll converts each control's list in place and keeps the control keys.
		attachmentMap.replaceAll((key, value) -> AttachmentPanelConvertHelper.convertAttachmentInfoMapForTempCache(value));
		cache.put(buildChildAttCacheKey(), SerializationUtils.toJsonString(attachmentMap));
		parentCache.put(pkId + TEMP_ATTACHMENT_FLAG, TEMP_ATTACHMENT_FLAG);
	}
	
	@Override
	public void afterBindData(EventObject e){
		super.afterBindData(e);
		IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		if(parentView != null){
			IPageCache parentPageCache = parentView.getService(IPageCache.class);
			// A non-blank isload flag in the parent cache is reset to "false" once this child has
			// bound.
			String isLoad = parentPageCache.get("isload");
			if(StringUtils.isNotBlank(isLoad)){
				parentPageCache.put("isload", String.valueOf(false));
			}
		}
		this.hideMainBar();
		this.showReport();
	}
	
	/**
	 * Reads a value from this page's cache and removes it, returning the value cached before the
	 * removal.
	 */
	private String removeCache(String key) {
		String val = this.getPageCache().get(key);
		this.getPageCache().remove(key);
		return val;
	}
	
	/**
	 * Key of this page's temp attachment cache, suffixed with this page id.
	 */
	private String buildChildAttCacheKey() {
		return "TampAttCache" + this.getView().getPageId();
	}
	
	/**
	 * @description 获取转单结果页面缓存的附件Map
	 * @param parentCache
	 * @return 
	 * Map<String, List<Map<String, Object>>> attachmentMap
	 * 附件Map的Key：附件控件的Key
	 * 附件Map的Value：附件面板附件列表附件Map的列表，每个附件Map对应一个附件
	 */
	Map<String, List<Map<String, Object>>> getAttachmentPanelCache(IPageCache parentCache, Object pkId) {
		// Uses two sources. The primary one is the convertresult_attachmentpanel JSON, a map from
		// bill pk string to control key to attachment maps. The fallback is the attachment infos
		// inside the serialized ConvertOperationResult. It returns null only when neither exists,
		// which makes the caller skip the copy, and an empty map when the bill has no attachments.
		String cacheValue = parentCache.get("convertresult_attachmentpanel");
		if(StringUtils.isBlank(cacheValue)){
			String convertResultJson = parentCache.get("ConvertOperationResult");
			if(StringUtils.isBlank(convertResultJson)){
				log.error("页面缓存中不存在转换结果：cachekey=ConvertOperationResult");
				return null;
			}
			ConvertOperationResult convertResult = 
					SerializationUtils.fromJsonString(convertResultJson, ConvertOperationResult.class);
			if(convertResult == null 
					|| convertResult.getBillAttachmentPanelInfos() == null) {
				return new HashMap<>();
			}
			Map<String, List<AttachmentItemInfo>> billAttachmentInfos = 
					convertResult.getBillAttachmentPanelInfos().get(String.valueOf(pkId));
			if(billAttachmentInfos == null || billAttachmentInfos.isEmpty()) {
				return new HashMap<>();
			}
			return AttachmentPanelConvertHelper.convertBillAttachmentInfosToBillAttachmentInfoMaps(billAttachmentInfos);
			
		}
		Map<Object, Map<String, List<Map<String, Object>>>> attachmentInfoMaps = 
				(Map<Object, Map<String, List<Map<String, Object>>>>)SerializationUtils.fromJsonString(cacheValue, Map.class);
		Map<String, List<Map<String, Object>>> attachmentInfo = 
				attachmentInfoMaps.get(String.valueOf(pkId));
		return attachmentInfo != null ? attachmentInfo : new HashMap<>();
	}

	/**
	 * 操作完成后的处理。如果操作成功，就更新父页面中的单据状态
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		if (e.getSource() instanceof FormOperate) {
			OperationResult operationResult = e.getOperationResult();
			FormOperate op = (FormOperate) e.getSource();
			String opType = op.getType();
			boolean clearCachePage = false;
			// New and copy always clear the cache page id. Save, submit and audit clear it only
			// when at least one pk succeeded. Re-caching the show parameter keeps the cleared
			// value for later requests, so createNewData no longer finds a cachePageId there.
			if(StringUtils.equals("new", opType) || StringUtils.equals("copy", opType)) {
				clearCachePage = true;
			}else if((StringUtils.equals("save", opType) || StringUtils.equals("submit", opType) || StringUtils.equals("audit", opType)) && operationResult != null && !operationResult.getSuccessPkIds().isEmpty()) {
				clearCachePage = true;
			}
			if(clearCachePage) {
				((BillShowParameter)this.getView().getFormShowParameter()).setCachePageId(null);
				this.getView().cacheFormShowParameter();
			}
			
			boolean isConvertResultPage = this.isConvertResultPage();
			// Any operation other than save, submit or audit returns here, after the cache
			// clearing above.
			String saveStatus = "0";
			String opName = "";
			if(StringUtils.equals("save", opType)){
				saveStatus = "1";
				opName = ResManager.loadKDString("保存", "ConvertResultFormEdit_2", BOS_BOTP_FORMPLUGIN);
			}else if(StringUtils.equals("submit", opType)){
				saveStatus = "2";
				opName = ResManager.loadKDString("提交", "ConvertResultFormEdit_8", BOS_BOTP_FORMPLUGIN);
			}else if(StringUtils.equals("audit", opType)){
				saveStatus = "3";
				opName = ResManager.loadKDString("审核", "ConvertResultFormEdit_18", BOS_BOTP_FORMPLUGIN);
			}else{
				return;
			}
			if(!isConvertResultPage || operationResult == null) {
				return;
			}
			
			// 自动审核（无提交）
			if(this.getSubmitAndAudit() && (!this.getSubmitAndAudit() || opType.equals("submit")) ) {
				if(!operationResult.getSuccessPkIds().isEmpty()) {
					updateParentViewStatus(operationResult, saveStatus);
				}else {
					this.showOperationResult(opType, opName, operationResult);
				}
			}else {
				// In every other case a success locks this bill for the parent view and updates
				// the parent row, and the result is shown whether or not the operation succeeded.
				if (!operationResult.getSuccessPkIds().isEmpty()) {
					String parentPageId = this.getView().getFormShowParameter().getParentPageId();
					IFormView parentView = this.getView().getView(parentPageId);
					// The pk is cast to Long, so this path needs a Long primary key.
					Long billId = (Long) this.getView().getModel().getDataEntity().getPkValue();
					this.requestMutex(new Object[]{billId},parentView);
					updateParentViewStatus(operationResult, saveStatus);
				}
				this.showOperationResult(opType, opName, operationResult);
			}
		}
	}


	private void updateParentViewStatus(OperationResult operationResult, String saveStatus) {
		String parentPageId = this.getView().getFormShowParameter().getParentPageId();
		IFormView parentView = this.getView().getView(parentPageId);
		// The parent cache must hold the current row index, or parseInt throws.
		int currRowIndex = Integer.parseInt(parentView.getPageCache().get(CACHEKEY_CURRBILLINDEX));
		Long billId = (Long) this.getView().getModel().getDataEntity().getPkValue();
		BillEntityType mainType = (BillEntityType) this.getModel().getDataEntityType();
		// The successful pks are reloaded from the database. Only when exactly one bill comes back
		// is it pushed into this model, so the view shows the stored values.
		DynamicObject[] fromDBObjs = BusinessDataServiceHelper.load(operationResult.getSuccessPkIds().toArray(),
				mainType);
		if (fromDBObjs != null && fromDBObjs.length == 1) {
			DynamicObject billObj = fromDBObjs[0];
			((IBillModel) this.getView().getModel()).push(billObj);
			// 刷新视图时跳过临时附件缓存更新
			this.skipTempAttachmentUpdate = true;
			this.getView().updateView();
			this.getView().getModel().updateCache();
		}
		// The stored status code is mapped to its localized display name through the bill status
		// property; getStatusItem must find an item for that code.
		String billStatus = (String) this.getView().getModel().getDataEntity().get(mainType.getBillStatus());
		BillStatusProp billStatusProp = (BillStatusProp) mainType.getAllFields().get(mainType.getBillStatus());
		billStatus = billStatusProp.getStatusItem(billStatus).getStatusName().getLocaleValue();

		// The number is copied to the parent row only when the entity defines a bill-number field.
		if (StringUtils.isNotBlank(mainType.getBillNo())) {
			IDataEntityProperty billNoProp = mainType.findProperty(mainType.getBillNo());
			String billNo = (String) this.getView().getModel().getValue(billNoProp.getName());
			parentView.getModel().setValue(KEY_BILLNO, billNo, currRowIndex);
		}

		// Save increments savecount. Submit moves a bill from saved to submitted: savecount drops
		// by one only when the row was "1" and the count is positive, and submitcount rises.
		// Example: savecount 3, submitcount 1, row "1", then submit gives 2 and 2.
		if ("1".equals(saveStatus)) {
			int saveCount = Integer.parseInt(parentView.getPageCache().get(CACHEKEY_SAVECOUNT));
			saveCount++;
			parentView.getPageCache().put(CACHEKEY_SAVECOUNT, String.valueOf(saveCount));
		} else if ("2".equals(saveStatus)) {
			int saveCount = Integer.parseInt(parentView.getPageCache().get(CACHEKEY_SAVECOUNT));
			int submitCount = Integer.parseInt(parentView.getPageCache().get(CACHEKEY_SUBMITCOUNT));
			String status = (String) parentView.getModel().getValue(KEY_SAVESTATUS, currRowIndex);
			if (saveCount > 0 && "1".equals(status)) {
				saveCount--;
			}
			submitCount++;
			parentView.getPageCache().put(CACHEKEY_SAVECOUNT, String.valueOf(saveCount));
			parentView.getPageCache().put(CACHEKEY_SUBMITCOUNT, String.valueOf(submitCount));
		} else if ("3".equals(saveStatus)) {
			// Audit lowers submitcount while it is positive, without checking the row's earlier
			// status, and raises auditcount. Example: submit 2, audit 0 becomes submit 1, audit 1.
			int submitCount = Integer.parseInt(parentView.getPageCache().get(CACHEKEY_SUBMITCOUNT));
			int auditCount = Integer.parseInt(parentView.getPageCache().get(CACHEKEY_AUDITCOUNT));
			if (submitCount > 0) {
				submitCount--;
			}
			auditCount++;
			parentView.getPageCache().put(CACHEKEY_SUBMITCOUNT, String.valueOf(submitCount));
			parentView.getPageCache().put(CACHEKEY_AUDITCOUNT, String.valueOf(auditCount));
		}

		// The row columns are written after the counters, because the submit branch must read the
		// row's old savestatus before it is overwritten here.
		parentView.getModel().setValue(KEY_BILLSTATUS, billStatus, currRowIndex);
		parentView.getModel().setValue(KEY_SAVESTATUS, saveStatus, currRowIndex);
		parentView.getModel().setValue(KEY_PKVALUE, billId, currRowIndex);
		// The save tips are refreshed from the new counts, and sendFormAction lets the parent
		// page's updated row and tips reach the client.
		ConvertResultFormUtil.refreshSaveTips(parentView);
		this.getView().sendFormAction(parentView);
	}

	private void showOperationResult(String opType, String opName, OperationResult opResult) {
		if (opResult == null) {
			return;
		}
		// 自动审核（无提交）
		if(!getSubmitAndAudit() || (getSubmitAndAudit() && !"submit".equals(opType)) || (getSubmitAndAudit() && !opResult.isSuccess())) {
			// 操作成功且无提示信息时，显示成功通知
			if(opResult.isSuccess() && opResult.getAllErrorOrValidateInfo().isEmpty() && StringUtils.isBlank(opResult.getMessage())) {
				// A plain success notification appears only when the result succeeded with no
				// error or validate info and no message. Otherwise the detailed result is shown
				// only if it asks for messages and no interaction context is pending.
				this.getView().showSuccessNotification(String.format(ResManager.loadKDString("%s成功。", "ConvertResultFormEdit_10", BOS_BOTP_FORMPLUGIN), opName));
		    } else if(opResult.isShowMessage() && opResult.getInteractionContext() == null){
		    	this.getView().showOperationResult(opResult,opName);
			}
		}
	}
	
	 /**
     * 申请互斥锁，申请成功后将锁缓存到父页面，在页面关闭后自动释放锁
     *
     * @param pkValues  单据id值
     * @param parentView parentView
     */
    protected void requestMutex(Object[] pkValues, IFormView parentView) {
       //已启用意向锁，无需申请
    	if(MutexHelper.isOpenIntentLocks()) {
    		// With intent locks enabled no lock is requested and nothing is cached in the parent.
    		return;
    	}
        // 获取修改操作的网控方案
        String netGroupId = loadMutexGroupId();
        if (StringUtils.isBlank(netGroupId)) {
            return;
        }
        // An empty group id from loadMutexGroupId returns above, so each request below carries a
        // real group id.
        String entityId = this.getModel().getDataEntityType().getName();
        //申请互斥锁
        boolean isStrict = false;
        // 构造申请互斥锁参数
        List<Map<String, Object>> mutexRequireList = new ArrayList<>(10);
        // One non-strict "modify" lock request is built for each pk, all under the same group and
        // entity key.
        for (Object pkValue : pkValues) {
            String objId = String.valueOf(pkValue);
            Map<String, Object> requireParam = new HashMap<>(16);
            requireParam.put("dataObjId", objId); // 单据ID
            requireParam.put("groupId", netGroupId); // 网控方案ID
            requireParam.put("entityKey", entityId); // 实体标识
            requireParam.put("operationKey", MUTEX_OPERATIONKEY); // 锁类型: 修改
            requireParam.put("isStrict", isStrict); // 是否使用严格锁
            mutexRequireList.add(requireParam);
        }

        //处理申请互斥锁结果，分为成功和失败
        HashSet<String> failObjIds = new HashSet<>();
        HashSet<String> successObjIds = new HashSet<>();
        // try-with-resources closes the DataMutex. An IOException is wrapped in a KDException, and
        // in that case nothing is cached in the parent.
        try (DataMutex dataMutex = DataMutex.create()) {
            //批量申请互斥锁, 返回互斥锁ID与申请结果
            Map<String, Boolean> mutexResult = dataMutex.batchrequire(mutexRequireList);
            // 处理分类申请结果
            for (Map.Entry<String, Boolean> mutexItem : mutexResult.entrySet()) {
                String objId = mutexItem.getKey();
                Boolean isMutexLocked = mutexItem.getValue();

                //互斥锁申请被占用
                if (Boolean.FALSE.equals(isMutexLocked)) {
                    failObjIds.add(objId);
                    continue;
                }
                //申请互斥锁成功, 注册数据, 页面(功能性页面不做处理)关闭后会自动释放互斥锁
                AutoReleaseLock.create().register(objId, entityId, MUTEX_OPERATIONKEY);
                successObjIds.add(objId);
            }
        } catch (IOException e) {
            ErrorCode ec = new ErrorCode(MUTEX_REQUIRE_ERROR,
                    String.format(ResManager.loadKDString("申请互斥锁出错;err:%s", "ConvertResultFormEdit_30", BOS_BOTP_FORMPLUGIN), e.getMessage()));
            throw new KDException(e,ec);
        }
        //申请成功的单据缓存到父页面
        cacheMutexPKValue(successObjIds.toArray(new String[0]), parentView);

        // 处理[失败]结果, 给用户错误提示,
        if (!failObjIds.isEmpty()) {
            // Any failed id raises a KDException after the successful ones have been cached.
            ErrorCode ec = new ErrorCode(MUTEX_REQUIRE_ERROR,
            		ResManager.loadKDString("用户自己刚下推的单据马上被其他人锁定，不可思议", "ConvertResultFormEdit_11", BOS_BOTP_FORMPLUGIN));
            throw new KDException(ec);
        }
    }

   
    /**
     * 加载修改操作的互斥锁方案Id
     */
    private String loadMutexGroupId() {
        // Returns the key of the first network-control group whose operations include operationKey
        // "modify", following the map's iteration order. It returns an empty string when no
        // configuration or no match exists.
        String entityNumber = this.getModel().getDataEntityType().getName();
        Map<String, List<Map<String, Object>>> netCtrlConf = EntityMetadataCache.getDataEntityNetCtrlOperate(entityNumber);
        if (netCtrlConf == null) {
            return "";
        }
        for (Map.Entry<String, List<Map<String, Object>>> netCtrlEntry : netCtrlConf.entrySet()) {
            for (Map<String, Object> oper : netCtrlEntry.getValue()) {
                String operKey = (String) oper.get("operationKey");
                if (StringUtils.equals(MUTEX_OPERATIONKEY, operKey)) {
                    return netCtrlEntry.getKey();
                }
            }
        }
        return "";
    }
    
    
    /**
     * 缓存互斥锁id
     */
	private void cacheMutexPKValue(String[] pkValues, IFormView parentView) {
		// Merges new ids into the parent's JSON list while keeping order and dropping duplicates;
		// for example, cached ["1","2"] plus ["2","3"] becomes ["1","2","3"].
		String mutexString = parentView.getPageCache().get(CACHEKEY_MUTEX);
		List<String> cachePKValues = null;
		if (StringUtils.isBlank(mutexString)) {
			cachePKValues = new ArrayList<>();
		} else {
			cachePKValues = SerializationUtils.fromJsonString(mutexString, List.class);
		}

		// 剔除重复的值
		Set<String> set = new HashSet<>(cachePKValues);
		for (String pkValue : pkValues) {
			if (set.add(pkValue)) {
				cachePKValues.add(pkValue);
			}
		}
		parentView.getPageCache().put(CACHEKEY_MUTEX, SerializationUtils.toJsonString(cachePKValues));
	}
    
    /**
     *  页面离开时释放实体信息
     */
    public void pageRelease(EventObject e) {
    	//keepresult为true时保留转换结果
    	String paramValue = (String)this.getView().getFormShowParameter().getCustomParam("keepresult");
    	// Only a value that Boolean.valueOf reads as true, such as "true" in any case, keeps the
    	// conversion result; any other non-blank value continues to release it.
    	if(StringUtils.isNotBlank(paramValue)) {
    		Boolean keepResult = Boolean.valueOf(paramValue);
    		if(keepResult) {
    			return ;
    		}
    	}
    	
    	// The result is released before the locks. releasePushMutex calls getConvertResult, which
    	// still returns the memoized instance after releaseResult removed the page-cache entry.
    	this.releaseResult();
    	this.releasePushMutex();
    }   
	
	private void hideMainBar(){
		// Only a value that parseBoolean reads as true hides both title panels; blank or any other
		// value leaves them visible.
		String parmValue = (String)getView().getFormShowParameter().getCustomParam("hidemainbar");
		if(StringUtils.isBlank(parmValue)) {
			return ;
		}
		boolean hide = Boolean.parseBoolean(parmValue);
		if(!hide) {
			return ;
		}
		this.getView().setVisible(false, new String[] {KEY_TITLE_PANEL_BILL, KEY_TITLE_PANEL_BASE});
	}

	/**
	 * 显示转换结果的明细报告
	 */
	private void showReport() {
		// The showreport entry in this page's cache is a one-shot gate. A blank value counts as
		// true, and the entry is set to "false" below, so later binds return at this point.
		String parmValue = this.getPageCache().get("showreport");
		boolean showReport = true;
		if(StringUtils.isNotBlank(parmValue)) {
			showReport = Boolean.parseBoolean(parmValue);
			if(!showReport) {
				return ;
			}
		}
		this.getPageCache().put("showreport", String.valueOf(false));
	
		IFormView parentView = 
				this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		ConvertOperationResult convertResult = getConvertResult();
		if(convertResult == null || parentView == null) {
			return ;
		}
		// The report also needs the show parameter's own showreport custom parameter to be "true".
		// The gate above has already been consumed by the time this check runs.
		parmValue = (String)this.getView().getFormShowParameter().getCustomParam("showreport");
		if(StringUtils.isBlank(parmValue)) {
			return ;
		}
		showReport = Boolean.parseBoolean(parmValue);
		if(!showReport) {
			return ;
		}
		
		// On mobile, only an error notification is shown. Otherwise the botp_convertreport form
		// opens as an 850 by 410 pixel modal, with the parent page id passed as
		// convertresultpageid.
		if(getView() instanceof IMobileView){
			ConvertTrackerEdit.showMobileReport(getView(), convertResult);
		}else{
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("botp_convertreport");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			showParameter.getOpenStyle().setInlineStyleCss(new StyleCss());
			showParameter.getOpenStyle().getInlineStyleCss().setHeight("410px");
			showParameter.getOpenStyle().getInlineStyleCss().setWidth("850px");
			showParameter.setShowTitle(true);
			showParameter.getCustomParams().put("convertresultpageid", this.getView().getFormShowParameter().getParentPageId());
			this.getView().showForm(showParameter);
		}
	}	
	
	/**
	 * A null result is not memoized, so later calls read the parent cache again; a non-null result
	 * is deserialized once and then reused.
	 */
	private ConvertOperationResult getConvertResult() {
		if(convertOperationResult != null) {
			return convertOperationResult;
		}
		IFormView parentView = 
				this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		if(parentView == null) {
			return null;
		}
		IPageCache pageCache = parentView.getService(IPageCache.class);
		String convertResultJson = pageCache.get("ConvertOperationResult");
		if(StringUtils.isBlank(convertResultJson)) {
			return null;
		}
		convertOperationResult = 
				SerializationUtils.fromJsonString(convertResultJson, ConvertOperationResult.class);
		return convertOperationResult;
	}
	
	/**
	 * Releases the conversion result with a reference-data provider, then removes the
	 * ConvertOperationResult entry from this page's own cache.
	 */
	private void releaseResult() {
		ConvertOperationResult convertResult = getConvertResult();
		if(convertResult == null) {
			return ;
		}
		MainEntityType mainType = this.getModel().getDataEntityType();
		IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {

				@Override
				public void fillReferenceData(Object[] dataEntitys, IDataEntityType dType) {
					BusinessDataServiceHelper.loadRefence(dataEntitys, dType);
				}
	    	};
		convertResult.release(refDataProvider, mainType);
		getPageCache().remove("ConvertOperationResult");
	}
	
	private void releasePushMutex() {
		ConvertResultMutex convertResultMutex = null;
		// Source bill ids come from the botp_mutex_message JSON parameter when it is present,
		// otherwise from the conversion result; when neither exists nothing is released.
		String botpMutexMessage = (String)this.getView().getFormShowParameter().getCustomParam("botp_mutex_message");
		ConvertOperationResult convertResult = getConvertResult();
    	String sourceEntityNumber = "";
		Set<String> srcBillIds;
    	if(StringUtils.isNotBlank(botpMutexMessage)){
    		convertResultMutex = SerializationUtils.fromJsonString(botpMutexMessage, ConvertResultMutex.class);
    		sourceEntityNumber = convertResultMutex.getSrcEntityNumber();
    		srcBillIds = convertResultMutex.getSrcBillIds();
    	}else{
    		if(convertResult == null) {
    			return ;
    		}
    		sourceEntityNumber = convertResult.getSourceEntityNumber();
    		srcBillIds = convertResult.getDataMutexSrcBillIds();
    	}
    	// An empty id set means there are no push locks to release.
    	if(srcBillIds.isEmpty()) {
    		return ;
    	}
		ConvertServiceHelper.releasePushMutex(sourceEntityNumber, srcBillIds);
		
		// After the release, the released ids are removed from the memoized result's set, and the
		// deserialized parameter's set is cleared.
		if(convertResult != null && CollectionUtils.isNotEmpty(convertResult.getDataMutexSrcBillIds())){
			convertResult.getDataMutexSrcBillIds().removeAll(srcBillIds);
		}
		if(convertResultMutex != null && CollectionUtils.isNotEmpty(convertResultMutex.getSrcBillIds())){
			convertResultMutex.getSrcBillIds().clear();
		}
	}
	
	private static void showMobileReport(IFormView view, ConvertOperationResult convertResult){
		// The result's overall message is the default. If bill reports exist, the first report's
		// first fail message replaces it; failing that, its first link-row report's fail message
		// replaces it, even when blank. Nothing is shown for a blank message.
		String failMessage = convertResult.getMessage();
		
		if(!convertResult.getBillReports().isEmpty()){
			SourceBillReport billReport = convertResult.getBillReports().get(0);
			if(!billReport.getFailMessages().isEmpty()){
				failMessage = billReport.getFailMessages().get(0);
			}else if(!billReport.getLinkEntityRowReports().isEmpty()){
				failMessage = billReport.getLinkEntityRowReports().get(0).getFailMessage();
			}
		}
		
		if(StringUtils.isNotBlank(failMessage)){
			view.showErrorNotification(failMessage);
		}
	}

	/**
	 * Reads the submitandaudit bill parameter on every call. Any Throwable, including a failed
	 * Boolean cast, is logged and the method returns false.
	 */
	private Boolean getSubmitAndAudit(){
		Boolean autoAudit = Boolean.FALSE;
		try {
			MainEntityType mainType = this.getModel().getDataEntityType();
			Object optionValue = SystemParamServiceHelper.getBillParameter(mainType.getName(), "submitandaudit");
			if(optionValue != null){
				autoAudit = (Boolean) optionValue;
			}
		} catch (Throwable exp) {
			log.error(exp);
		}
		return autoAudit;
	}
	
	/**
	 * 是否从转单结果页面打开
	 */
	private boolean isConvertResultPage(){
    	// Returns false until beforeBindData has stored the flag in this page's cache.
    	String isConvertResultPage = this.getPageCache().get("isConvertResultPage");
    	if(StringUtils.isNotBlank(isConvertResultPage)) {
    		return Boolean.parseBoolean(isConvertResultPage);
    	}
    	return false;
	}
}
