/*
 * Runs the bill-conversion dialog, where a user picks a target bill (push) or source bill (draw),
 * a conversion rule and, for push, a target organization, then starts the conversion. Filling the
 * bill combo on new data cascades into the rule and organization combos, and a real change of the
 * bill field refills both. For push, OK calls ConvertServiceHelper.push directly or hands large or
 * forced jobs to a background task. For draw, OK opens a filtered source list; its close callback
 * feeds the chosen rows to doDraw, which loads the result into the open target bill. Nearly every
 * method reads the lazily deserialized ConvertOpParameter, and the last bill and rule each user
 * chose are kept through LastBillRuleService.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.botp.LastBillRuleService;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.LastBillRuleRecord;
import kd.bos.entity.botp.PushAndDrawUtil;
import kd.bos.entity.botp.helper.AttachmentPanelConvertHelper;
import kd.bos.entity.botp.runtime.AttachmentItemInfo;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.OpInfo;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.args.PushArgsFactory;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.operate.botp.PushBigDataExecuter;
import kd.bos.form.plugin.botp.jobtask.BackgroundTaskManager;
import kd.bos.form.plugin.botp.layout.BotpLayoutManager;
import kd.bos.form.plugin.botp.util.FilterRuleUtils;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

import org.apache.commons.collections4.MapUtils;

public class ConvertOpFormEdit extends ConvertOpFormEditAbstract {

	
	private static final Log log = LogFactory.getLog(ConvertOpFormEdit.class);
	
	/**
	 * Resource project passed to ResManager for every localized message in this dialog.
	 */
	private static final String BOS_FORM_BUSINESS = "bos-botp-formplugin";

    /**
     * 转换操作界面
     */
    public final static String FormId_ConvertOp = "botp_convertop";

    /**
     * 拆分转换结果界面
     */
    public final static String FormId_ConvertResult = "botp_convertresult";
    
	/**
	 * Custom parameter key whose value is the JSON-serialized ConvertOpParameter that
	 * getConvertOpParamter deserializes.
	 */
	public final static String CustParam_OpParam = "opparam";
	
	private final static String KEY_FRULE = "frule";
	private final static String KEY_FRELATIONORG = "frelationorg";
	private final static String KEY_WHOLECONVERT = "wholeconvert";
	private final static String KEY_SHOWREPORT = "showreport";
	private final static String KEY_OUTFORMULA = "outformula";
	private final static String KEY_PUSHANDSAVE = "pushandsave";
	private final static String KEY_BACKGROUND_OPTION = "backgroundoption";
	private final static String KEY_OK = "btnok";
	/**
	 * Bill parameter entry that gives the initial value of the show-report checkbox, applied only
	 * for push.
	 */
	private final static String BILLPARAMETER_SHOWREPORT = "default_showreport";
	
	/**
	 * Bill parameter entry which, when true, forces whole-bill conversion and locks the checkbox.
	 */
	private final static String BILLPARAMETER_WHOLECONVERT = "wholeconvert";

	/**
	 * Action IDs carried by the close callbacks; closedCallBack dispatches on them
	 * case-insensitively.
	 */
	private final static String CLOSECALLACTIONID_DRAW = "draw";
	private final static String CLOSECALLACTIONID_CONVERTPROGRESS = "convertprogress";
	
	private final static String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";

	/**
	 * Bill parameter entry which, when true, limits push to the bills filterRuleUtils returns and
	 * removes the auto-match rule option.
	 */
	private static final String ONLY_RUN_CONDITION_RULE = "onlyrunconditionrule";

	/**
	 * Static, so every dialog instance shares these five worker threads; doPushAndSave submits
	 * big-data push executers here.
	 */
	private static ThreadPool threadPool = ThreadPools.newFixedThreadPool( "ConvertOpFormEdit", 5);
	
	private   BotpLayoutManager  botpLayoutManager = new BotpLayoutManager() ;
	
	private FilterRuleUtils filterRuleUtils = new FilterRuleUtils();
	
	private LastBillRuleService  lastBillRuleService = new LastBillRuleService();;
	
	/**
	 * Bill parameters of the source entity, loaded in afterCreateNewData; stays null when the
	 * entity number is blank.
	 */
	private Map<String, Object> billParameter;
	
	@Override
	public void initialize() {
		super.initialize();
		// Registering the OK button is what lets click receive its events.
		this.addClickListeners(new String[]{KEY_OK});
	}
	
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// fillBillCombo goes through getConvertOpParamter, which initializes the opParameter field
		// that the next line reads directly.
		this.fillBillCombo();
		
		String entityNumber = opParameter.getEntityNumber();
		if (StringUtils.isBlank(entityNumber)) {
			return;
		}
		this.billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(entityNumber);
		setShowReportByBillParameter();
		setWholeConvertByBillParameter();
	}
	
	/**
	 * Applies only to push. Any exception while reading the entry, for example when it is absent
	 * and cannot be unboxed, is logged, and the checkbox keeps its current value.
	 */
	private void  setShowReportByBillParameter() {
		try {
			ConvertOpType opType = opParameter.getOpType();
			if (opType != ConvertOpType.Push) {
				return;
			}
			if (MapUtils.isEmpty(billParameter)) {
				return;
			}
			boolean defaultShowReport = (Boolean)this.billParameter.get(BILLPARAMETER_SHOWREPORT);
			this.getModel().setValue(KEY_SHOWREPORT, defaultShowReport);
		} catch (Exception e) {
			log.error(e);
		}
	}
	
	/**
	 * When whole conversion is forced, the checkbox is set, disabled and given a tooltip through
	 * updateControlMetadata, so the user sees why it cannot be changed.
	 */
	private void setWholeConvertByBillParameter() {
		if (MapUtils.isEmpty(billParameter)) {
			return;
		}
		boolean wholeconvert = (boolean) this.billParameter.get(BILLPARAMETER_WHOLECONVERT);
		if (wholeconvert) {
			this.getModel().setValue(KEY_WHOLECONVERT, wholeconvert);
			this.getView().setEnable(false, KEY_WHOLECONVERT);
			Map<String, Object> value = new HashMap<String, Object>(8);
			Map<String, Object> tipValue = new HashMap<String, Object>(8);
			tipValue.put("content",  ResManager.getLocaleString("当前单据已控制按整单转换。","ConvertOpFormEdit_11",BOS_FORM_BUSINESS));
			value.put("tips", tipValue);
			this.getView().updateControlMetadata(KEY_WHOLECONVERT, value);
		}
	}
	
	@Override
	public  void  afterBindData(EventObject e) {
		super.afterBindData(e);
		if (!this.getConvertOpParamter().getOpType().equals(ConvertOpType.Push)) {
			this.getView().setVisible(false, new String[]{KEY_SHOWREPORT,KEY_OUTFORMULA});
		}
		if (!this.getConvertOpParamter().getOpType().equals(ConvertOpType.Draw) && !isListView()) {
			this.getView().setVisible(false, new String[]{KEY_WHOLECONVERT});
		}
	}
	
	/**
	 * True only when a parent page id exists, the parent view can be found, and that view is a
	 * list. Otherwise false.
	 */
	private boolean isListView() {
		String parentPageId = this.getView().getFormShowParameter().getParentPageId();
		if (StringUtils.isEmpty(parentPageId)) {
			return false;
		}
		IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
		if (parentView == null) {
			return false;
		}
		return parentView instanceof IListView;
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control srcCtrl = (Control)evt.getSource();
		if (KEY_OK.equalsIgnoreCase(srcCtrl.getKey()) ){
			ConvertOpParameter opParameter = this.getConvertOpParamter(); 
			if (opParameter.getOpType() == ConvertOpType.Push) {
				this.doPush(opParameter);
			} else if (opParameter.getOpType() == ConvertOpType.Draw) {
				this.doBeforeDraw(opParameter);
			}
			
			String billItemValue  = botpLayoutManager.getBillItemValue(getModel(),"fbill");
			// 第三方单据目标单不进行组合规则的缓存
			if(lastBillRuleService.isEnabled() && !ConvertOpFormEditForThird.isThirdConvertBill(billItemValue) ) {
				
				LastBillRuleRecord  record = lastBillRuleService.
						getLastBillRuleRecord(RequestContext.get().getCurrUserId(),opParameter.getEntityNumber(),opParameter.getOpType() == ConvertOpType.Push?"push":"draw");
				record.setBill(billItemValue);
				record.setRule((String) getModel().getValue(KEY_FRULE));
				lastBillRuleService.addRecord(record);
			}
		}
	}
	
	@Override
    public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		if (e.getProperty().getName().equalsIgnoreCase("fbill")
				&&  botpLayoutManager.billItemValueChange(e)) {
			this.fillRuleCombo(null);
			this.fillOrgCombo(null);
		}
	}
	/**
	 * Draw returns the rows picked in the source list; the progress form returns the id of the
	 * background task.
	 */
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		if(closedCallBackEvent.getActionId().equalsIgnoreCase(CLOSECALLACTIONID_DRAW)) {
			ListSelectedRowCollection rows = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
			this.doDraw(rows);
		} else if (closedCallBackEvent.getActionId().equalsIgnoreCase(CLOSECALLACTIONID_CONVERTPROGRESS)) {
			String taskId = (String)closedCallBackEvent.getReturnData();
			this.showPushBigDataResult(taskId);
		}
	}
	
	/**
	 * Collects the dialog choices, builds PushArgs, chooses foreground or background execution,
	 * and on success opens the result bill(s) in the parent view and closes this dialog. On
	 * failure the report is shown and the dialog stays open.
	 */
	private void doPush(ConvertOpParameter opParameter) {
		
		String   targetEntityNumber =  botpLayoutManager.getBillItemValue(getModel(),"fbill");
		String ruleId = (String)this.getModel().getValue(KEY_FRULE);
		String defOrgId = (String)this.getModel().getValue(KEY_FRELATIONORG);
		
		Boolean showReport = (Boolean)this.getModel().getValue(KEY_SHOWREPORT);
		
		// "1" is the default when the form has no background-option field; it means switching to
		// background only past the row threshold below.
		String backGroundOption = "1";
		if(this.getModel().getProperty(KEY_BACKGROUND_OPTION) != null) {
			backGroundOption = (String) this.getModel().getValue(KEY_BACKGROUND_OPTION);
		}
		// The raw combo value can name a third-party bill, so the real entity number builds the
		// args, while the raw value is passed on for overWriteArgsByThirdPushArgs to read.
		PushArgs args = buildPushArgs(opParameter, ConvertOpFormEditForThird.getRealTargetEntityNumber(targetEntityNumber), ruleId, defOrgId);
		
		ConvertOpFormEditForThird convertOpFormEditForThird = new ConvertOpFormEditForThird(this);
		// 补充其他参数
		convertOpFormEditForThird.overWriteArgsByThirdPushArgs(args, targetEntityNumber, ruleId, defOrgId);
		// buildPushArgs returns null after showing a tip when auto-match is chosen but a rule must
		// be selected.
		if(args == null) {
			return;
		}
		
		IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		
		// 计算按单转换属性
		Push.addPushByBillOption(parentView,args);
		try {
			// Only for a list parent that does not merge rows. The whole-convert flag is sent as
			// botp_pushByBill, and when it is true the entry and sub-entry keys are cleared so
			// each selected row stands for its whole bill. Errors are logged and the push
			// continues with the rows unchanged.
			if(this.isListView()) {
				ListShowParameter parameter = (ListShowParameter) parentView.getFormShowParameter();
				if (!parameter.getListUserOption().isMergeRow()) {
					Boolean wholeConvert = (Boolean)this.getModel().getValue(KEY_WHOLECONVERT);
					args.addCustomParam("botp_pushByBill", String.valueOf(wholeConvert));
					if (Boolean.TRUE.equals(wholeConvert)) {
						List<ListSelectedRow> selectedRows = args.getSelectedRows();
						for (ListSelectedRow selectedRow : selectedRows) {
							selectedRow.setEntryPrimaryKeyValue(null);
							selectedRow.setSubEntryPrimaryKeyValue(null);
						}
						args.setSelectedRows(selectedRows);
					}
				}
			}
		} catch (Exception e) {
			log.error(e);
		}
		// && binds before ||, so this reads (option "1" and more than 20000 rows) or option "2".
		// Example: option "1" with 25000 rows goes to the background, with 500 rows it runs here;
		// option "2" always goes to the background.
		if("1".equals(backGroundOption) && args.getSelectedRows().size() > 20000 || "2".equals(backGroundOption)) {
			args.setShowReport(showReport);
			pushAndSaveBackGround(args);
			return;
		}
		log.info("下推参数：" + SerializationUtils.toJsonString(args));
		ConvertOperationResult result = ConvertServiceHelper.push(args);
		// The sum counts cached pages plus saved target bills. Example: 0 pages and 1 bill id
		// gives 1, so a single target bill opens; 0 falls back to the report; 3 opens the
		// multi-bill view.
		if(!result.isSuccess() || result.getCachePageIds().size() + result.getTargetBillIds().size() == 0) {
			// 显示下推报告
			Push.showReport(this.getView(),args, result);
		} else if(result.getCachePageIds().size() + result.getTargetBillIds().size() == 1){
			Push.showTargetBill(parentView,args, result,showReport);
			// Sending the form action before closing flushes the pending parent-view commands to
			// the client.
			this.getView().sendFormAction(parentView);
			this.getView().close();
		}else {
			Push.showMultiTargetBills(parentView,args, result,showReport);
			this.getView().sendFormAction(parentView);
			this.getView().close();
		}
	}
	
	private PushArgs buildPushArgs(ConvertOpParameter opParameter, String targetEntityNumber, String ruleId, String defOrgId) {
		PushArgs args = PushArgsFactory.newInstances();
		
		if (StringUtils.isNotBlank(opParameter.getAppId())) {
			args.setAppId(opParameter.getAppId());
		} else {
			args.setAppId(this.getView().getFormShowParameter().getCheckRightAppId());
		}
		args.setSourceEntityNumber(opParameter.getEntityNumber());
		args.setTargetEntityNumber(targetEntityNumber);
		args.setHasRight(opParameter.isHasRight());
		// 要求数据互斥
		args.addCustomParam("botp_requiredatamutex", String.valueOf(true));
		// 下推后自动保存
        args.setAutoSave(true);
		// Every rule of the matching target bill is offered to the service, so "@all" can match
		// among them; only the first bill whose number matches is used.
		for (ConvertBill bill : opParameter.getBills()) {
			if (StringUtils.equalsIgnoreCase(targetEntityNumber, bill.getEntityNumber())) {
				for (ConvertOpRule rule : bill.getRules()) {
					args.getRuleIds().add(rule.getRuleId());
				}
				break;
			}
		}
		
		// For "@all" no single rule id is set, which leaves the choice to the service among
		// getRuleIds.
		if (!"@all".equals(ruleId)) {
			args.setRuleId(ruleId);
		} else {
			if(getConvertOpParamter().isMustSelectRule()) {
				this.getView().showTipNotification(ResManager.loadKDString("请先选择转换规则。", "ConvertOpFormEdit_5", BOS_FORM_BUSINESS, new Object[0]));
				return null;
			}
		}
		
        // "0" is the value of the auto-calculate organization item built in fillOrgCombo, so it is
        // not sent as a default organization.
        if(!StringUtils.isBlank(defOrgId) && !StringUtils.equals("0",defOrgId)) {

        	args.setDefOrgId(Long.valueOf(defOrgId));

        }
		
        args.setSelectedRows(opParameter.getSelectedRows());
        args.setBuildConvReport(true);

        
        // Copied after the fixed custom parameters, so a caller value under the same key, such as
        // botp_requiredatamutex, replaces it.
        args.getCustomParams().putAll(opParameter.getCustomParams());
        args.setOpInfo(opParameter.getOpInfo());
        
        // The output-formula flag is sent only when the form defines that field.
        if(this.getModel().getProperty(KEY_OUTFORMULA) != null) {
        	Boolean outFormula = (Boolean) this.getModel().getValue(KEY_OUTFORMULA);
        	args.addCustomParam("botp_outformula", String.valueOf(outFormula));
        }
		return args;
	}
	
	/**
	 * Hands the arguments to a background task, tells the parent view, because this dialog is
	 * about to close, and then closes.
	 */
	private void pushAndSaveBackGround(PushArgs args) {
		
		BackgroundTaskManager pushAndSaveJob = BackgroundTaskManager.newInstance(this.getView());
		pushAndSaveJob.dispatchBackgroundTask(args);
		
		IFormView parentView = this.getView().getParentView();
		parentView.showTipNotification(ResManager.loadKDString("下推数量超过20000条，已转后台执行。", "ConvertOpFormEdit_7", BOS_FORM_BUSINESS, new Object[0]));
		this.getView().sendFormAction(parentView);
		this.getView().close();
	}
	
	/**
	 * Opens the progress form with a callback, caches the serialized arguments under the task id
	 * so showPushBigDataResult can rebuild them for the report, then runs the executer on the
	 * shared pool. Caching comes before execution so the arguments exist whatever the worker does.
	 */
	private void doPushAndSave(PushArgs args) {
		ConvertProgressEdit.showConvertProgressForm(getView(), args, new CloseCallBack(this,CLOSECALLACTIONID_CONVERTPROGRESS));
		String argJson = SerializationUtils.toJsonString(args);
		ConvertOpProgressCache.setConvertArgs(args.getTaskId(), argJson);
		PushBigDataExecuter executer = new PushBigDataExecuter(args);
		threadPool.execute(executer);
	}
	
	/**
	 * A blank task id does nothing. If any source bill was not fully converted or no target bill
	 * was made, the report is shown with the arguments restored from the cache; otherwise a
	 * summary gives the bill count and seconds. The cache for the id is cleared even when no
	 * result was found.
	 */
	private void showPushBigDataResult(String taskId) {
		if (StringUtils.isBlank(taskId)) {
			return;
		}
		ConvertOperationResult result = ConvertOpProgressCache.getCacheOperateResult(taskId);
		if (result != null) {
			boolean fail = false;
			for (SourceBillReport billReport : result.getBillReports()) {
				if (!billReport.isFullSuccess()) {
					fail = true;
					break;
				}
			}
			if (fail || result.getTargetBillIds().isEmpty()) {
				// 可能部分成功或失败
				String argJson = ConvertOpProgressCache.getConvertArgs(taskId);
				PushArgs args = SerializationUtils.fromJsonString(argJson, PushArgs.class);
				Push.showReport(this.getView(), args, result);
			} else {
				this.getView().showMessage(
						String.format(
								ResManager.loadKDString("大单下推执行完毕，自动生成了%1$s张目标单，共耗费%2$s秒",
										"ConvertOpFormEdit_8", BOS_FORM_BUSINESS, new Object[0]),
								result.getTargetBillIds().size(), result.getRunSecond()));
			}
		}
		ConvertOpProgressCache.clearCache(taskId);
	}
	
	
	/**
	 * For draw the bill field holds the source entity, while this dialog's entity number is the
	 * target. The service returns a filter and layout used to open the source list, and picking
	 * rows returns through the draw close callback.
	 */
	private void doBeforeDraw(ConvertOpParameter opParameter) {
		String   sourceEntityNumber =  botpLayoutManager.getBillItemValue(getModel(),"fbill");
		String ruleId = (String)this.getModel().getValue(KEY_FRULE);
		
		BeforeDrawArgs args = new BeforeDrawArgs();
		args.setSourceEntityNumber(sourceEntityNumber);
		args.setTargetEntityNumber(opParameter.getEntityNumber());
		args.setTargetPageId(opParameter.getTargetBillPageId());
		args.setRuleId(ruleId);
		
		// 读取是否去重的自定义参数
		boolean duplicateRemove = false;
		boolean duplicateEntryRemove = false;
		if (this.getView().getFormShowParameter().getCustomParam("duplicateremove") != null) {
			duplicateRemove = (Boolean) this.getView().getFormShowParameter().getCustomParam("duplicateremove");
		}
		if (this.getView().getFormShowParameter().getCustomParam("duplicateentryremove") != null) {
			duplicateEntryRemove = (Boolean) this.getView().getFormShowParameter().getCustomParam("duplicateentryremove");
		}
		
		args.setDuplicateRemove(duplicateRemove);
		args.setDuplicateEntryRemove(duplicateEntryRemove);
		
		args.getCustomParams().putAll(opParameter.getCustomParams());
		
		ConvertOperationResult opResult;
		try {
			opResult = ConvertServiceHelper.beforeDraw(args);
		} catch (KDException e) {
			PushAndDrawUtil.nonMetaNotFound(e);
			throw new KDBizException(String.format(
					ResManager.loadKDString("number为%s（源单标识）的元数据不存在。", "PushAndDrawUtil_0",
							"bos-botp-core", new Object[0]),
					args.getSourceEntityNumber()));
		}
		
		BeforeDrawOpResult result = (BeforeDrawOpResult) opResult;
		if (!result.isSuccess()) {
			this.getView().showErrorNotification(result.getMessage());
		} else {
			String filter = result.getDrawFilter();
			
			// A draw layout returned by the service replaces the entity number as the form to
			// open.
			String sourceFormId = sourceEntityNumber;
			if(StringUtils.isNotBlank(result.getDrawSourceLayout()))
				sourceFormId = result.getDrawSourceLayout();
			ListShowParameter showParameter = PushAndDrawUtil.tryCreateShowListForm(sourceFormId, sourceEntityNumber);
			// The message is shown, but the list still opens.
			String errmsg = (String) showParameter.getCustomParam("errmsg");
			if (StringUtils.isNotBlank(errmsg)) {
				this.getView().showErrorNotification(errmsg);
			}

			showParameter.setShowFullScreen(true);
			showParameter.getCustomParams().put("isIgnoreLicense", true);
			showParameter.getCustomParams().put("bos_call_source_type", "botp_draw");
			showParameter.getListFilterParameter().setQFilter(filter);
			
			// 指定了拉单实体时，按最后一个实体的分录显示列表，且不合并行
			if(result.getDrawSelectedEntity().size()>0) {
				String selectEntity = result.getDrawSelectedEntity().get(result.getDrawSelectedEntity().size()-1);
				showParameter.getListFilterParameter().setSelectEntity(selectEntity);
				showParameter.getCustomParams().put("ismergerows", false);
			}
			
			// A source main organization switches on organization isolation for that org; without
			// one, isolation is off.
			if (result.getSrcMainOrgId() != null) {
				showParameter.setIsolationOrg(true);
				showParameter.setUseOrgId(result.getSrcMainOrgId());
				
			} else {
				showParameter.setIsolationOrg(false);
			}
			
			CloseCallBack closeCallBack = new CloseCallBack(this,CLOSECALLACTIONID_DRAW);
			showParameter.setCloseCallBack(closeCallBack);
			this.getView().showForm(showParameter);
		}
		
	}
	
	/**
	 * Does nothing when the list closed with no selection. Otherwise it converts the picked source
	 * rows and loads the first converted object into the target bill view that launched the
	 * dialog, carrying attachments and data-mutex release with it.
	 */
	private void doDraw(ListSelectedRowCollection rows) {
		if(rows == null || rows.size() == 0) {
			return;
		}
		ConvertOpParameter opParameter = this.getConvertOpParamter(); 
		String sourceEntityNumber = botpLayoutManager.getBillItemValue(getModel(),"fbill");
		String ruleId = (String)this.getModel().getValue(KEY_FRULE);
		
		DrawArgs args = new DrawArgs();
		args.setSourceEntityNumber(sourceEntityNumber);
		args.setTargetEntityNumber(opParameter.getEntityNumber());
		// 要求数据互斥
		args.addCustomParam("botp_requiredatamutex", String.valueOf(true));
		args.getSelectedRows().addAll(rows);
		args.setTargetPageId(opParameter.getTargetBillPageId());
		args.setRuleId(ruleId);
		args.setBuildConvReport(true);
		args.getClearEntrys().addAll(opParameter.getClearEntrys());
		args.getCustomParams().putAll(opParameter.getCustomParams());
		args.setOpInfo(opParameter.getOpInfo());
		try {
			// Unlike push, the whole-convert flag applies here whatever the parent is. When true,
			// clearing the entry keys makes each row stand for its whole source bill.
			Boolean wholeConvert = (Boolean) this.getModel().getValue(KEY_WHOLECONVERT);
			args.addCustomParam("botp_pushByBill", String.valueOf(wholeConvert));
			if (Boolean.TRUE.equals(wholeConvert)) {
				List<ListSelectedRow> selectedRows = args.getSelectedRows();
				for (ListSelectedRow selectedRow : selectedRows) {
					selectedRow.setEntryPrimaryKeyValue(null);
					selectedRow.setSubEntryPrimaryKeyValue(null);
				}
				args.setSelectedRows(selectedRows);
			}
		} catch (Exception e) {
			log.error(e);
		}
		ConvertOperationResult result = ConvertServiceHelper.draw(args);
		// Only cached pages count, because draw fills an existing bill view instead of saving new
		// bills.
		if (!result.isSuccess() || result.getCachePageIds().size() == 0) {
			// 显示下拉报告
			Push.showReport(this.getView(),args, result);
		} else {
			IBillView billView = (IBillView)this.getView().getView(opParameter.getTargetBillPageId());
			IRefrencedataProvider refProvider = new IRefrencedataProvider() {

				@Override
				public void fillReferenceData(Object[] dataEntitys, IDataEntityType type) {
					BusinessDataReader.loadRefence(dataEntitys, type);
				}
				
			};
			// Reference data is loaded through BusinessDataReader; only the first converted object
			// is pushed into the target model.
			List<DynamicObject> dataEntitys = result.loadTargetDataObjects(refProvider,
					(BillEntityType)billView.getModel().getDataEntityType());
			// Registered before the data is pushed so the source rows held by the draw can be
			// released later from the target bill.
			this.addReleaseSourceDataMutexPlugin(billView, result);
			((IBillModel)billView.getModel()).push(dataEntitys.get(0));
			this.bindDrawAttachments(billView, result.getBillAttachmentPanelInfos());
			billView.updateView();
			this.getView().sendFormAction(billView);
			this.getView().close();
			
			// The result is released only after the target view has been updated and this dialog
			// closed.
			result.release(refProvider, 
					(BillEntityType)billView.getModel().getDataEntityType());
		}

	}
	
	/**
	 * Only the first bill's attachment map is used, matching the single object pushed in doDraw.
	 * Keys are attachment panel control keys. Entries are converted to the temp-cache format,
	 * merged with what the target page already cached, de-duplicated against each panel's current
	 * data, or within the list when the panel is not found, and written back.
	 */
	private void bindDrawAttachments(IBillView billView, Map<Object, Map<String, List<AttachmentItemInfo>>> billAttachmentPanelInfos) {
		if (billAttachmentPanelInfos == null || billAttachmentPanelInfos.size() == 0) {
			return;
		}
		Map<String, List<Map<String, Object>>> attachmentMap = AttachmentPanelConvertHelper.convertBillAttachmentInfosToBillAttachmentInfoMaps(billAttachmentPanelInfos.values().iterator().next());
		//转换为临时缓存所用的附件格式
		attachmentMap.replaceAll((key, value) -> AttachmentPanelConvertHelper.convertAttachmentInfoMapForTempCache(value));
		
		String tempAttCacheKey = "TampAttCache" + billView.getPageId();
		IPageCache cache = billView.getPageCache();
		mergeTempAttachments(cache, tempAttCacheKey, attachmentMap);
		
		for (Map.Entry<String, List<Map<String, Object>>> entry : attachmentMap.entrySet()) {
			AttachmentPanel panel = billView.getControl(entry.getKey());
			if (panel != null) {
				List<Map<String, Object>> attachs = panel.getAttachmentData();
				//附件去重
				AttachmentPanelConvertHelper.distinctTempAttachmentsForDraw(attachs, entry.getValue());
			} else {
				AttachmentPanelConvertHelper.distinctTempAttachmentsForDraw(entry.getValue());
			}
		}
		cache.put(tempAttCacheKey, SerializationUtils.toJsonString(attachmentMap));
	}
	/**
	 * 合并已有的临时附件数据
	 */
	private void mergeTempAttachments(IPageCache cache, String tempAttCacheKey, Map<String, List<Map<String, Object>>> attachmentMap) {
		// Earlier cached attachments go ahead of the new ones for the same panel, and panels found
		// only in the cache are kept. Example: cache {A:[x]} with new {A:[y], B:[z]} gives
		// {A:[x,y], B:[z]}.
		String tempCache = cache.get(tempAttCacheKey);
		if (StringUtils.isNotBlank(tempCache)) {
			Map<String, List<Map<String, Object>>> tempCacheAttachmentMap = SerializationUtils.fromJsonString(tempCache, Map.class);
			
			for (Map.Entry<String, List<Map<String, Object>>> entry : tempCacheAttachmentMap.entrySet()) {
				List<Map<String, Object>> attachs = attachmentMap.get(entry.getKey());
				List<Map<String, Object>> tempAttachs = entry.getValue();
				
				if (attachs == null) {
					attachmentMap.put(entry.getKey(), tempAttachs);
				} else {
					if ((tempAttachs != null) && !tempAttachs.isEmpty()) {
						attachs.addAll(0, tempAttachs);
					}
				}
			}
		}
	}
	
	/**
	 * Adds the release plugin to the target bill only once, checked by class name, and re-caches
	 * the show parameter so the added plugin persists for the page. It then registers the source
	 * bill ids that the draw keeps locked.
	 */
	private void addReleaseSourceDataMutexPlugin(IFormView billView, ConvertOperationResult drawResult) {
		boolean exist = false;
		String plugInName = ReleaseConvertDataMutexPlugin.class.getName();
		for (Plugin plugin : billView.getFormShowParameter().getFormConfig().getPlugins()) {
			if (StringUtils.equals(plugin.getClassName(),  plugInName)) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			billView.getFormShowParameter().addCustPlugin(plugInName);
			billView.cacheFormShowParameter();
		}
		
		ReleaseConvertDataMutexPlugin.addConvertDataMutex(billView, drawResult.getSourceEntityNumber(), drawResult.getDataMutexSrcBillIds());
	}
	
	/**
	 * Builds the bill combo with a blank first item and picks the default bill, then fills rules
	 * and organizations for that bill.
	 */
	private void fillBillCombo() {
		ConvertOpParameter opParameter = getConvertOpParamter();
		
		String recordBill = null;
		// The remembered bill is consulted only when the caller gave no default target or source
		// bill.
		if(StringUtils.isBlank(opParameter.getDefTargetBill()) 
				&& StringUtils.isBlank(opParameter.getDefSourceBill()) && lastBillRuleService.isEnabled()) {
			LastBillRuleRecord  record = lastBillRuleService.
					getLastBillRuleRecord(RequestContext.get().getCurrUserId(),opParameter.getEntityNumber(),opParameter.getOpType() == ConvertOpType.Push?"push":"draw");
			recordBill  =StringUtils.isNotBlank(record.getBill())?record.getBill():null;
		}
		
		ConvertBill defTargetBill = null;
		List<ComboItem> billItems = new ArrayList<ComboItem>(10);
		ComboItem blankItem = new ComboItem();
		blankItem.setValue("");
		blankItem.setCaption(new LocaleString());
		billItems.add(blankItem);
		
		List<ConvertBill> billList = opParameter.getBills();

		
		// A filtered push with no routes fails here with a business error instead of falling back
		// to the full list.
		if(onlyRunConditionRule(opParameter.getEntityNumber()) && opParameter.getOpType() == ConvertOpType.Push) {

			billList = filterRuleUtils.getFilterBills(billList,opParameter);
			// 如果通过FilterRuleUtils的方法过滤后为空，则不应该再查询全部
			if(billList.size() == 0) {
				throw  new KDBizException(ResManager.loadKDString("没有找到正常启用的转换路线。", "ConvertOpFormEdit_10", BOS_FORM_BUSINESS, new Object[0]));
			}

		}
		
        // Counts bills per display name, with blank names replaced by the entity number, so that
        // duplicate names can be told apart below.
        Map<String, Integer> entityNameCounts = new HashMap<String, Integer>(opParameter.getBills().size());
        for (ConvertBill bill : billList) {
            if (StringUtils.isBlank(bill.getEntityName())) {
                bill.setEntityName(bill.getEntityNumber());
            }
            Integer count = entityNameCounts.get(bill.getEntityName());
            if (count == null) {
                entityNameCounts.put(bill.getEntityName(), 1);
            } else {
                entityNameCounts.put(bill.getEntityName(), count + 1);
            }
        }
		
        for (ConvertBill bill : billList) {
			ComboItem billItem = new ComboItem();
			billItem.setValue(bill.getEntityNumber());
            ConvertOpFormEditForThird.setComboItemValue(bill, billItem);
			
            String thirdCaption = ConvertOpFormEditForThird.getThirdCaption(opParameter.getBills(), bill);
            
            if (StringUtils.isBlank(bill.getEntityName())) {
                billItem.setCaption(new LocaleString(Lang.get().toString(), bill.getEntityNumber() + thirdCaption));
            } else {
                // Example: two bills both named Order, with numbers a and b, are shown as "Order
                // (a)" and "Order (b)"; a unique name is shown alone.
                if (entityNameCounts.get(bill.getEntityName()) > 1 ) {
                    billItem.setCaption(new LocaleString(Lang.get().toString(), bill.getEntityName()  + " (" + bill.getEntityNumber() + ")" + thirdCaption));
                } else {
                    billItem.setCaption(new LocaleString(Lang.get().toString(), bill.getEntityName() + thirdCaption));
                }

            }
			billItems.add(billItem);
			// Later matches overwrite earlier ones. A remembered bill found after a default bill
			// therefore wins.
			if (StringUtils.equalsIgnoreCase(bill.getEntityNumber(), opParameter.getDefTargetBill())
                    || StringUtils.equalsIgnoreCase(bill.getEntityNumber(), opParameter.getDefSourceBill())) {
				defTargetBill = bill;
			}
			if(recordBill != null && StringUtils.equalsIgnoreCase(bill.getEntityNumber(), recordBill)) {
				defTargetBill = bill;
			}
		}
		List<ComboItem> layoutComboItemList = botpLayoutManager.convertLayoutComboItemList(billItems,this.opParameter,true,this.getView());
		ComboEdit billEditor = (ComboEdit)this.getView().getControl("fbill");
		billEditor.setComboItems(layoutComboItemList);
		
		// Without a match, the first bill of the unfiltered list is chosen. With no bills, null is
		// passed on and both fill methods resolve the bill from the model.
		if (opParameter.getBills().size() > 0) {
			if (defTargetBill == null) {
				defTargetBill = opParameter.getBills().get(0);
			} 
			botpLayoutManager.setDefaultBill(defTargetBill.getEntityNumber(),layoutComboItemList,getModel(),"fbill");
		} 
		this.fillRuleCombo(defTargetBill);
		this.fillOrgCombo(defTargetBill);
	}

	
	
	/**
	 * Lists the rules of the given bill, or of the bill currently selected when null, and chooses
	 * the selected rule.
	 */
	private void fillRuleCombo(ConvertBill bill) {
		ConvertBill currBill = bill;
		if (currBill == null) {
			currBill = this.getCurrConvertBill();
		} 
		boolean isPush=false;
		if (opParameter.getOpType() == ConvertOpType.Push 
				|| opParameter.getOpType() == ConvertOpType.SpecPush) {
			isPush = true;
		}
		List<ComboItem> ruleItems = new ArrayList<ComboItem>();
		String defRuleId = "";
		boolean isDefTargetBill = false;
		// Push and special push get an "@all" auto-match item unless only condition rules may run.
		if(isPush) {
			
			if(!onlyRunConditionRule(opParameter.getEntityNumber())) {
				ComboItem allRuleItem = new ComboItem();
				allRuleItem.setValue("@all");
				allRuleItem.setCaption(new LocaleString(ResManager.loadKDString("自动匹配规则", "ConvertOpFormEdit_3", BOS_FORM_BUSINESS, new Object[0])));
				ruleItems.add(allRuleItem);
			}
			if (currBill != null) {
				isDefTargetBill = StringUtils.equalsIgnoreCase(currBill.getEntityNumber(), opParameter.getDefTargetBill());
			}
		}
		if (opParameter.getOpType() == ConvertOpType.Draw && currBill != null) {
			isDefTargetBill = StringUtils.equalsIgnoreCase(currBill.getEntityNumber(), opParameter.getDefSourceBill());
		}
		if (currBill != null) {
			//不同的组合规则可能为隐藏,转换规则视图中可见:visibledCtrl,是否表示可见:visibled,是否推单可见:drawVisibled
			for (ConvertOpRule rule : currBill.getRules()) {
				if (!rule.isVisibled() && isPush) {
					continue;
				}
				if (rule.isVisibledCtrl()&& !rule.isDrawVisibled() && !isPush) {
					continue;
				}
				if ((!rule.isVisibled())&&(!rule.isVisibledCtrl()) && !isPush) {
					continue;
				}
				ComboItem ruleItem = new ComboItem();
				ruleItem.setValue(rule.getRuleId());
				ruleItem.setCaption(new LocaleString(rule.getRuleName()));
				ruleItems.add(ruleItem);
				// The caller's default rule is honoured only on the default bill and only when
				// that rule is in the list.
				if (isDefTargetBill &&(StringUtils.equalsIgnoreCase(rule.getRuleId(),this.opParameter.getDefRuleId()))) {
					defRuleId = rule.getRuleId();
					
				}
			}
			
		}
		ComboEdit ruleEditor = (ComboEdit)this.getView().getControl(KEY_FRULE);
		ruleEditor.setComboItems(ruleItems);
		if (ruleItems.size() == 0) {
			this.getModel().setValue(KEY_FRULE, "");
		} else {
			// Without a default, the first item is taken and the default-rule parameter is
			// cleared, which lets the remembered rule apply below.
			if (StringUtils.isBlank(defRuleId)) {
				defRuleId = ruleItems.get(0).getValue();
				this.opParameter.setDefRuleIdPara("");
			} 
			if(StringUtils.isBlank(this.opParameter.getDefRuleIdPara()) && lastBillRuleService.isEnabled() ) {
				LastBillRuleRecord  record = lastBillRuleService.getLastBillRuleRecord(RequestContext.get().getCurrUserId(),opParameter.getEntityNumber(),opParameter.getOpType() == ConvertOpType.Push?"push":"draw");
				String fbill  = botpLayoutManager.getBillItemValue(getModel(),"fbill");
				// The remembered rule is used only when it was stored for the bill now selected;
				// otherwise the default stays.
				this.getModel().setValue(KEY_FRULE,StringUtils.isNotBlank(record.getRule()) && StringUtils.equalsIgnoreCase(fbill,record.getBill()) ? record.getRule():defRuleId);
				
			} else {
				this.getModel().setValue(KEY_FRULE, defRuleId);
			}
			String selectedRuleId = (String)this.getModel().getValue(KEY_FRULE);
			// A remembered or default id that is not in the list falls back to the first item.
			boolean exist = ruleItems.stream().anyMatch(a-> a.getValue().equals(selectedRuleId));
			if (!exist) {
				this.getModel().setValue(KEY_FRULE, ruleItems.get(0).getValue());
			}
		}
	}
	
	/**
	 * Organizations apply only to push; for other operations, or without a bill, the field is
	 * hidden.
	 */
	private void fillOrgCombo(ConvertBill bill) {
		ConvertBill currBill = bill;
		if (currBill == null) {
			currBill = this.getCurrConvertBill();
		} 
		if (currBill == null) {
			this.getView().setVisible(false, new String[] {KEY_FRELATIONORG});
			return;
		}
		ConvertOpParameter opParameter = this.getConvertOpParamter();
		List<Long> orgIds = new ArrayList<Long>();
		if (opParameter.getOpType() == ConvertOpType.Push) {
			String   targetEntityNumber = currBill.getEntityNumber();
			// Read from the model, so fillRuleCombo must run first for the rule to match the
			// current bill.
			String ruleId = (String)this.getModel().getValue(KEY_FRULE);
			
			GetTargetOptionalOrgsArgs args = new GetTargetOptionalOrgsArgs();
			args.setAppId(opParameter.getAppId());
			args.setSourceEntityNumber(opParameter.getEntityNumber());
			args.setTargetEntityNumber(targetEntityNumber);
			for (ConvertOpRule rule : currBill.getRules()) {
				args.getRuleIds().add(rule.getRuleId());
			}
			if (!"@all".equals(ruleId)) {
				args.setRuleId(ruleId);
			}
			args.setSelectedRows(opParameter.getSelectedRows());

			ConvertOpFormEditForThird convertOpFormEditForThird = new ConvertOpFormEditForThird(this);
			convertOpFormEditForThird.setThirdPushOrgsArgs(args,currBill);;
			GetTargetOptionalOrgsResult orgsResult = ConvertServiceHelper.getTargetOptionalOrgs(args);
 			// The combo is shown only when the service succeeds, finds a main organization and
 			// asks for it, and returns at least one org id.
 			if (orgsResult.isSuccess() && orgsResult.isHasMainOrg()) {
 				if (!orgsResult.isShowTargetOrgCombo()) {
 					this.getView().setVisible(false, new String[] {KEY_FRELATIONORG});
 				} else {
 					orgIds.addAll(orgsResult.getOrgIds());
 				}
 			} else {
 				this.getView().setVisible(false, new String[] {KEY_FRELATIONORG});
 			}
 			
 			List<ComboItem> orgItems = new ArrayList<ComboItem>();
 			String comboDisplay = ResManager.loadKDString("自动计算", "ConvertOpFormEdit_4", BOS_FORM_BUSINESS, new Object[0]);
 			ComboItem autoOrgItem = new ComboItem(new LocaleString(comboDisplay),"0");
 			orgItems.add(autoOrgItem);
 			if (orgIds.isEmpty()) {
 				this.getView().setVisible(false, new String[] {KEY_FRELATIONORG});
 			} else {
 				this.getView().setVisible(true, new String[] {KEY_FRELATIONORG});
 				
 				Object[] arrOrgIds;
 				// Only the first ten ids are loaded; example: 15 ids give 10 organization items
 				// after "auto calculate".
 				if ( orgIds.size() > 10) {
					arrOrgIds = new Object[10];
					for (int i = 0; i < 10; i++) {
						arrOrgIds[i] = orgIds.get(i);
					}
 				} else {
					arrOrgIds = orgIds.toArray();
				}
 				DynamicObjectType orgMainType = EntityMetadataCache.getSubDataEntityType("bos_org", new ArrayList<>());
				Map<Object, DynamicObject> orgs = BusinessDataServiceHelper.loadFromCache(arrOrgIds, orgMainType);
				for (Map.Entry<Object, DynamicObject> orgItem : orgs.entrySet()) {
					ComboItem orgComboItem = new ComboItem();
					orgComboItem.setValue(orgItem.getKey().toString());
					orgComboItem.setCaption(new LocaleString(orgItem.getValue().get("name").toString()));
					orgItems.add(orgComboItem);
				}
 			}
 			
 			ComboEdit orgEditor = (ComboEdit)this.getView().getControl(KEY_FRELATIONORG);
			orgEditor.setComboItems(orgItems);
			if (orgItems.size() == 0) {
				this.getModel().setValue(KEY_FRELATIONORG, "");
			} else {
				// "Auto calculate", value "0", is always selected, and buildPushArgs treats it as
				// no default organization.
				this.getModel().setValue(KEY_FRELATIONORG, autoOrgItem.getValue());
			}
 			
		} else {
			this.getView().setVisible(false, new String[] {KEY_FRELATIONORG});
		}
	}
	
	/**
	 * Resolves the bill selected in the combo against the same filtered list fillBillCombo uses,
	 * matching the entity number exactly or through the third-party rule. Returns null when the
	 * value is blank or unmatched.
	 */
	private  ConvertBill getCurrConvertBill() {
		ConvertBill  currBill = null;
		ConvertOpParameter opParameter = this.getConvertOpParamter();
		String billItemValue  = botpLayoutManager.getBillItemValue(getModel(),"fbill");
		if (opParameter == null || StringUtils.isBlank(billItemValue)) {
			return null;
		}
		List<ConvertBill>  billList  = opParameter.getBills();
		if(onlyRunConditionRule(opParameter.getEntityNumber()) && opParameter.getOpType() == ConvertOpType.Push) {
			 //有些现有配置包含当前单据没有的目标单，删除。
			 billList = filterRuleUtils.getFilterBills(billList,opParameter);
		}
		for (ConvertBill b : billList) {
            if (StringUtils.equals(billItemValue, b.getEntityNumber())) {
				currBill = b;
				break;
			} else if (ConvertOpFormEditForThird.isCurrConvertBill(billItemValue, b)) {
                currBill = b;
                break;
            }
		}
		
		return currBill;
	}
	
	/**
	 * Deserialized once and cached in the field. Without a parameter, an empty push parameter is
	 * used; a separate opinfo parameter, when present, sets the operation info.
	 */
	private ConvertOpParameter getConvertOpParamter() {
		if (this.opParameter == null) {
			String opParamJson = (String)this.getView().getFormShowParameter().getCustomParam(CustParam_OpParam);
			if (StringUtils.isNotBlank(opParamJson)) {
				this.opParameter = SerializationUtils.fromJsonString(opParamJson, ConvertOpParameter.class);
			} else {
				this.opParameter = new ConvertOpParameter();
				this.opParameter.setOpType(ConvertOpType.Push);
			}
			String opInfoJson = (String) this.getView().getFormShowParameter().getCustomParam("opinfo");
			if (StringUtils.isNotBlank(opInfoJson)) {
				OpInfo opInfo = SerializationUtils.fromJsonString(opInfoJson, OpInfo.class);
				this.opParameter.setOpInfo(opInfo);
            }
		}
		return this.opParameter;
	}
	
	/**
	 * Reads the source entity's bill parameters on every call; false when they are empty.
	 */
	private Boolean onlyRunConditionRule(String sourceEntityNumber) {
		boolean onlyRunConditionRule = false;
		Map<String,Object> billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(sourceEntityNumber);
		if (MapUtils.isNotEmpty(billParameter)) {
			onlyRunConditionRule = (boolean)billParameter.get(ONLY_RUN_CONDITION_RULE);
		}
		return onlyRunConditionRule;
	}
}
