/*
 * Drives a two-step mobile form for a convert operation (push or draw), where the user picks a
 * source bill and a conversion rule and then picks source rows. Step 0 fills the bill combo from
 * the operation parameter, filtered by layout, and fills the rule combo for the chosen bill.
 * Pressing the next-step button calls the convert service's before-draw check and opens a
 * multi-select mobile list inside a panel, and the list's close callback sends its data to the
 * parent and closes this form. The operation parameter is read lazily from the "opparam" custom
 * parameter and shared by all handlers. The page cache keeps the chosen bill and rule, the bill
 * combo items and the serialized list parameter across requests. When the hideDrawForm custom
 * parameter is set, the selection step is skipped and the list opens at once with the parameter's
 * default bill and rule.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.botp.LastBillRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.LastBillRuleRecord;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Steps;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.botp.layout.BotpLayoutManager;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * <h1>转换操作-Mob端打开单据并选择数据操作</h1>
 */
public class ConvertOpMobFormEditNew extends AbstractFormPlugin implements PullRefreshListener {

	private static Log log = LogFactory.getLog(ConvertOpMobFormEditNew.class);

	/**
	 * Page cache keys for the chosen bill and rule; when both are set, beforeBindData leaves the
	 * step layout as it is instead of resetting it to step 0.
	 */
	private final static String SOURCE_BILL = "sourceBill";
	private final static String RULE_ID = "ruleId";
	/**
	 * Page cache key under which doBeforeDraw stores a JSON map holding the serialized list
	 * parameter.
	 */
	private static final String MOB_FORM_SHOW_PARAMETER = "mobFormShowParameter";
	private static final String STEPSAP = "stepsap";
	private static final String FILTER_PARAMETER = "listFilterParameter";
	private static final String CANCEL = "cancel";
	private static final String NEXTSTEP_1 = "nextstep1";
	private static final String MTOOLBARAP = "mtoolbarap";
	private static final String DRAW_MTOOLBARAP = "drawmtoolbarap";
	private static final String FLEXPANELAP2 = "flexpanelap2";
	private static final String ENTRYENTITY = "entryentity";
    private static final String COMBOFIELD = "combofield";
    private static final String COMBOFIELD1 = "combofield1";
    private static final String CUSTPARAM_OPPARAM = "opparam";
    private static final String HIDEDRAWFORM="hideDrawForm";
    /**
     * Filled on first use by getConvertOpParamter, then reused by every handler of this plugin
     * instance.
     */
    private ConvertOpParameter opParameter;
    private static final String BOS_BOTP_FORMPLUGIN   = "bos-botp-formplugin";
    /**
     * Page cache key for the layout-filtered bill combo items, written in afterCreateNewData and
     * read back in beforeBindData.
     */
    protected static final String CACHEKEY_BILLCOMBOLISTDATA = "BILLCOMBOLISTDATA";

	private LastBillRuleService lastBillRuleService = new LastBillRuleService();
	private BotpLayoutManager botpLayoutManager = new BotpLayoutManager();

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control srcCtrl = (Control) evt.getSource();
		String srcKey = srcCtrl.getKey();
		// Only the next-step button gets a branch here; other clicks stop at super.click.
		if (NEXTSTEP_1.equalsIgnoreCase(srcKey)) {
            // The bill is read through the layout manager, the same way propertyChanged reads it,
            // rather than straight from the model.
            String entityNumber = botpLayoutManager.getBillItemValue(this.getModel(), COMBOFIELD);
            if (StringUtils.isBlank(entityNumber)) {
                log.info("please select sourcebill...");
                getView().showErrorNotification(
                        ResManager.loadKDString("请选择源单据。", "ConvertOpMobFormEditNew_0", BOS_BOTP_FORMPLUGIN, new Object[0]));
                return;
            }
			String ruleId = (String) this.getModel().getValue(COMBOFIELD1);
			if (StringUtils.isBlank(ruleId)) {
				log.info("please select ruleId...");
				getView().showErrorNotification(ResManager.loadKDString("请选择转换规则。", "ConvertOpMobFormEditNew_1", BOS_BOTP_FORMPLUGIN, new Object[0]));
				return;
			}
			// The parameter is loaded lazily, because doBeforeDraw and the default setters below
			// need it.
			if (opParameter == null) {
				opParameter = getConvertOpParamter();
			}

			getPageCache().put(SOURCE_BILL, entityNumber);
			getPageCache().put(RULE_ID, ruleId);
            // Reads back the value just stored, so sourceBill equals entityNumber.
            String sourceBill = getPageCache().get(SOURCE_BILL);
            // A null result means the list could not be built; when the before-draw check itself
            // fails, doBeforeDraw has already shown that message, so the user sees two
            // notifications.
            ListShowParameter listShowParameter = doBeforeDraw(sourceBill, ruleId, opParameter);
            if (null == listShowParameter) {
                this.getView()
                        .showErrorNotification(ResManager.loadKDString("获取移动列表显示参数失败。", "ConvertOpMobFormEditNew_2", BOS_BOTP_FORMPLUGIN, new Object[0]));
                return;
            } else {
                // The step only moves to 1 after a list parameter exists, so a failure leaves the
                // form on step 0.
                setStep(1);
                this.initMobileList(listShowParameter);
            }
            // The choices are written back into the parameter and serialized into the parent
            // view's page cache, under the key passed as the callBackActionId custom parameter.
            opParameter.setDefSourceBill(sourceBill);
            opParameter.setDefRuleId(ruleId);
            String callBackActionId = (String) this.getView().getFormShowParameter().getCustomParam("callBackActionId");
            IPageCache pageCache = this.getView().getParentView().getService(IPageCache.class);
            pageCache.put(callBackActionId, SerializationUtils.toJsonString(opParameter));

			// Swaps the layout: the list panel is shown, and the selection entry, buttons and draw
			// toolbar are hidden.
			this.getView().setVisible(Boolean.TRUE, new String[] { FLEXPANELAP2 });
			getView().updateView();

			getView().setVisible(Boolean.FALSE, new String[] { ENTRYENTITY, CANCEL, NEXTSTEP_1,DRAW_MTOOLBARAP});
            this.getModel().updateCache();

			// 记录用户使用下推单据最后操作记录
			if (lastBillRuleService.isEnabled()) {
				// Records are keyed by current user, target entity number and "push" or "draw"
				// from the op type, the same key used when defaults are read.
				LastBillRuleRecord lastBillRuleRecord = lastBillRuleService.getLastBillRuleRecord(
						RequestContext.get().getCurrUserId(), opParameter.getEntityNumber(),
						opParameter.getOpType() == ConvertOpType.Push ? "push" : "draw");
				lastBillRuleRecord.setBill(entityNumber);
				lastBillRuleRecord.setRule(ruleId);
				lastBillRuleService.addRecord(lastBillRuleRecord);
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Builds one combo item per convert bill, with the caption tagged by the current language.
		List<ConvertBill> convertBills = getConvertOpParamter().getBills();
		List<ComboItem> billItems = new ArrayList<>();
		
		for (ConvertBill convertBill : convertBills) {
			String entityNumber = convertBill.getEntityNumber();
			String entityName = convertBill.getEntityName();
			addComboItem(billItems, entityNumber, new LocaleString(Lang.get().toString(), entityName));
		}
		//根据单据布局过滤
		List<ComboItem> layoutComboItemList = this.botpLayoutManager.convertLayoutComboItemList(billItems, opParameter, false, getView());
		ComboEdit comboField = this.getView().getControl(COMBOFIELD);
		comboField.setComboItems(layoutComboItemList);
		this.getPageCache().put(CACHEKEY_BILLCOMBOLISTDATA, SerializationUtils.toJsonString(layoutComboItemList));
        // A source default bill from the parameter wins; the user's last record is used only when
        // there is none and the service is enabled, otherwise no bill is preselected.
        String defSourceBill = this.getConvertOpParamter().getSrcDefSourceBill();
        if(StringUtils.isNotBlank(defSourceBill)) {
        	this.setConvertOpRule(defSourceBill);
        } else {
        	// 获取用户选单上次使用记录
			if (lastBillRuleService.isEnabled()) {
				LastBillRuleRecord record = lastBillRuleService.getLastBillRuleRecord(RequestContext.get().getCurrUserId(), opParameter.getEntityNumber(), opParameter.getOpType()==ConvertOpType.Push?"push":"draw");
				// A blank bill in the record becomes null, so setConvertOpRule matches no bill and
				// the rule combo is cleared.
				defSourceBill = StringUtils.isNotBlank(record.getBill())?record.getBill():null;
				this.setConvertOpRule(defSourceBill);
				this.botpLayoutManager.setDefaultBill(defSourceBill, layoutComboItemList, this.getModel(),COMBOFIELD);
			} 
        }
	}
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		this.getView().setVisible(Boolean.FALSE, new String[] { MTOOLBARAP }); //隐藏工具栏
		// Direct mode uses getDefSourceBill and getDefRuleId (not the Src defaults), caches them
		// as the chosen pair, hides the step controls and opens the list.
		if(isHideDrawForm()) {
			String defSourceBill = this.getConvertOpParamter().getDefSourceBill();
            String defRuleId = this.getConvertOpParamter().getDefRuleId();
			this.getPageCache().put(SOURCE_BILL, defSourceBill);
			this.getPageCache().put(RULE_ID, defRuleId);
			this.getView().setVisible(Boolean.FALSE, new String[] { STEPSAP, ENTRYENTITY, NEXTSTEP_1,DRAW_MTOOLBARAP});//隐藏下推表单
			this.getView().setVisible(Boolean.TRUE, new String[] { FLEXPANELAP2 });
			ListShowParameter listShowParameter =this.doBeforeDraw(defSourceBill, defRuleId, opParameter);
			 if(null==listShowParameter) {
				 this.getView().showErrorNotification(ResManager.loadKDString("获取移动列表显示参数失败。",
						 "ConvertOpMobFormEditNew_2", BOS_BOTP_FORMPLUGIN, new Object[0]));
				 return;
			 } else {
			     this.initMobileList(listShowParameter);
			 }
		} else {
			// Both values cached means the next step was already taken in this page, so the method
			// returns before the defaults below are reapplied.
			String sourceBill = getPageCache().get(SOURCE_BILL);
			String ruleId = getPageCache().get(RULE_ID);
			if (StringUtils.isNotBlank(sourceBill) && StringUtils.isNotBlank(ruleId)) {
				return;
			}else {
				setStep(0);
				this.getView().setVisible(Boolean.FALSE, new String[] { FLEXPANELAP2 });
				this.getView().setVisible(Boolean.TRUE, new String[] { CANCEL, NEXTSTEP_1 });
			}
		}
		// Runs after direct mode or after the step 0 reset. It reselects the source default bill
		// from the cached combo items and sets the rule. Example: Src default rule "r1",
		// DefRuleIdPara blank, record bill equal to the default bill ignoring case, record rule
		// "r2" → "r2" is set; if the record's bill differs → "r1" stays.
		if(StringUtils.isNotBlank(this.getConvertOpParamter().getSrcDefSourceBill())) {
			String billcombolistdataJson = this.getPageCache().get(CACHEKEY_BILLCOMBOLISTDATA);
			if(StringUtils.isNotBlank(billcombolistdataJson)) {
				 List<ComboItem> comboItemList = SerializationUtils.fromJsonStringToList(billcombolistdataJson, ComboItem.class);
				 this.botpLayoutManager.setDefaultBill(this.getConvertOpParamter().getSrcDefSourceBill(), comboItemList, this.getModel(), COMBOFIELD);
			}
			//给默认值,value为空，则使用上次规则使用记录
			 String defRuleId = this.getConvertOpParamter().getSrcDefRuleId();
			 if(StringUtils.isBlank(this.getConvertOpParamter().getDefRuleIdPara()) && this.lastBillRuleService.isEnabled()) {
		            LastBillRuleRecord record = this.lastBillRuleService.getLastBillRuleRecord(
		                    RequestContext.get().getCurrUserId(), this.opParameter.getEntityNumber(), this.opParameter.getOpType()==ConvertOpType.Push?"push":"draw");
		       	   defRuleId =StringUtils.isNotBlank(record.getRule())&&StringUtils.equalsIgnoreCase(this.getConvertOpParamter().getSrcDefSourceBill(), record.getBill()) ?record.getRule():defRuleId;
		      }
			 this.getModel().setValue(COMBOFIELD1, defRuleId);
		}
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only the next-step and cancel buttons are wired; click handles the next-step key.
		addClickListeners(new String[] { NEXTSTEP_1, CANCEL });

	}
	/**
	 * Required by PullRefreshListener; a pull refresh does nothing here.
	 */
	@Override
	public void pullRefesh(PullRefreshEvent pullRefreshEvent) {
	}
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		// Only changes to the source bill combo are handled, and only when the layout manager
		// reports that the bill value actually changed.
		if (StringUtils.equalsIgnoreCase(COMBOFIELD, name)) {
			if (this.botpLayoutManager.billItemValueChange(e)) {
				String entityNumberSel = this.botpLayoutManager.getBillItemValue(this.getModel(), COMBOFIELD);
				if (StringUtils.isBlank(entityNumberSel)) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("请选择源单据。", "ConvertOpMobFormEditNew_0", BOS_BOTP_FORMPLUGIN, new Object[0]));
					// Without a bill there are no rules to offer, so the rule value is cleared.
					this.getModel().setValue(COMBOFIELD1, "");
					return;
				}
				this.setConvertOpRule(entityNumberSel);
			}
		}
	}
	/**
	 * Rebuilds the rule combo for the selected bill and picks its value. The default starts as the
	 * Src default rule, but only when the selected bill equals the Src default bill ignoring case
	 * and that rule is visible. The default is then replaced by the last record's rule when the
	 * service is enabled and the record's bill matches the selection. Example: selected "a", Src
	 * default bill "A", record bill "B" → the Src default rule is kept.
	 */
	private void setConvertOpRule(String sourceEntityNumberSel) {
        String defRuleId = "";
        Boolean isDefSourceBill = StringUtils.equalsIgnoreCase(sourceEntityNumberSel, this.getConvertOpParamter().getSrcDefSourceBill());
		List<ConvertBill> convertBills = getConvertOpParamter().getBills();
		List<ComboItem> ruleItems = new ArrayList<>();
		for (ConvertBill convertBill : convertBills) {
			String entityNumber = convertBill.getEntityNumber();
			// The loop stops at the first bill that matches, so a repeated entity number only
			// contributes its first rule list.
			if (StringUtils.equalsIgnoreCase(sourceEntityNumberSel, entityNumber)) {
				defRuleId = this.addRuleItem(convertBill, ruleItems, isDefSourceBill);
				break;
			}
		}
		ComboEdit comboField1 = this.getView().getControl(COMBOFIELD1);
		comboField1.setComboItems(ruleItems);
		// No visible rules (or no matching bill) clears the rule value instead of keeping a stale
		// one.
		if (ruleItems.size() == 0) {
			this.getModel().setValue(COMBOFIELD1, "");
		} else {
			
			 if(lastBillRuleService.isEnabled()) {
		            LastBillRuleRecord record = lastBillRuleService.getLastBillRuleRecord(
		                    RequestContext.get().getCurrUserId(), opParameter.getEntityNumber(), opParameter.getOpType()==ConvertOpType.Push?"push":"draw");
			       defRuleId = StringUtils.isNotBlank(record.getRule())&&StringUtils.equalsIgnoreCase(sourceEntityNumberSel, record.getBill()) ?record.getRule():defRuleId;
		      }
			this.getModel().setValue(COMBOFIELD1, defRuleId);
		}
	}

	/**
	 * Adds only visible rules to the items. It returns the Src default rule id when the flag is
	 * set and that rule is among the visible ones, and "" otherwise, including for a null or empty
	 * rule list.
	 */
	private String addRuleItem(ConvertBill convertBill, List<ComboItem> items, Boolean isDefSourceBill) {
		String defRuleId = "";
		List<ConvertOpRule> rules = convertBill.getRules();
		if (rules == null || rules.size() <= 0 ) {
			return defRuleId;
		} else {
			for (ConvertOpRule rule : rules) {
				if (!rule.isVisibled()) {
					continue;
				}
	
				String ruleId = rule.getRuleId();
				String ruleName = rule.getRuleName();
				addComboItem(items, ruleId, new LocaleString(Lang.get().toString(), ruleName));
				if(isDefSourceBill && StringUtils.equalsIgnoreCase(rule.getRuleId(), this.getConvertOpParamter().getSrcDefRuleId())) {
					defRuleId = ruleId;
				}
			}
			return defRuleId;
		}
	}

	private void addComboItem(List<ComboItem> items, String value, LocaleString caption) {
		ComboItem comboItem = new ComboItem();
		comboItem.setValue(value);
		comboItem.setCaption(caption);
		items.add(comboItem);
	}

	/**
	 * 获取操作参数
	 */
	private ConvertOpParameter getConvertOpParamter() {
		// When the custom parameter is blank, an empty parameter with op type Push is created, so
		// later push/draw keys resolve to "push".
		if (opParameter == null) {
			String opParamJson =  (String) this.getView().getFormShowParameter().getCustomParam(CUSTPARAM_OPPARAM);
			if(StringUtils.isNotBlank(opParamJson)) {
				opParameter=  SerializationUtils.fromJsonString(opParamJson,ConvertOpParameter.class);
			} else {
				opParameter = new ConvertOpParameter();
				opParameter.setOpType(ConvertOpType.Push);
			}
		}
		return opParameter;
	}

	private boolean isHideDrawForm() {
		// Reads the Boolean custom parameter that selects direct mode in beforeBindData.
		return (Boolean) this.getView().getFormShowParameter().getCustomParam(HIDEDRAWFORM);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Each close callback is handled in the same way: whatever the list returned goes to the
		// parent, and this form closes.
		super.closedCallBack(e);
		getView().returnDataToParent(e.getReturnData());
		getView().close();
	}

	/**
	 * Step 0 is bill and rule selection and step 1 is row selection; the status is always
	 * "process".
	 */
	private void setStep(int step) {
		Steps steps = getControl(STEPSAP);
		Map<String, Object> currentStepMap = new HashMap<>();
		currentStepMap.put("currentStep", step);
		currentStepMap.put("currentStatus", "process");
		steps.setCurrentStep(currentStepMap);
	}

	/**
	 * 获取列已显示字段列表参数
	 */
	private ListShowParameter doBeforeDraw(String sourceEntityNumber, String ruleId, ConvertOpParameter opParameter) {
		// Builds the before-draw request from the chosen bill and rule, plus the target entity and
		// page id from the operation parameter.
		BeforeDrawArgs args = new BeforeDrawArgs();
		args.setSourceEntityNumber(sourceEntityNumber);
		args.setTargetEntityNumber(opParameter.getEntityNumber());
		args.setTargetPageId(opParameter.getTargetBillPageId());
		args.setRuleId(ruleId);
		// Duplicate-removal flags are taken from this form's custom parameters.
		args.setDuplicateRemove((Boolean) getView().getFormShowParameter().getCustomParam("duplicateremove"));
		args.setDuplicateEntryRemove((Boolean) getView().getFormShowParameter().getCustomParam("duplicateentryremove"));
		// Every custom parameter of the operation parameter is passed on to the convert service.
		args.getCustomParams().putAll(opParameter.getCustomParams());

		BeforeDrawOpResult result = (BeforeDrawOpResult) ConvertServiceHelper.beforeDraw(args);
		// On failure the service message is shown and null is returned, which the callers treat as
		// "no list".
		if (!result.isSuccess()) {
			getView().showErrorNotification(result.getMessage());
			return null;
		}

		// The filter from the service restricts the list to rows the rule allows.
		String filter = result.getDrawFilter();

		// The list form is the mobile draw layout, else the draw layout, else the source entity
		// itself; for example, with no mobile layout and draw layout "L1", "L1" is used.
		String sourceFormId = StringUtils.isNotBlank(result.getMobDrawSourceLayout())?
				result.getMobDrawSourceLayout():(StringUtils.isNotBlank(result.getDrawSourceLayout())?result.getDrawSourceLayout():sourceEntityNumber);
		ListShowParameter showParameter = ShowFormHelper.createShowListForm(sourceFormId, true);
		if (null == showParameter) {
			return null;
		}
		showParameter.getCustomParams().put("isIgnoreLicense", true);
		showParameter.getListFilterParameter().setQFilter(filter);

		// When entities are given, the last one sets the list's selected entity and row merging is
		// turned off.
		if (result.getDrawSelectedEntity().size() > 0) {
			String selectEntity = result.getDrawSelectedEntity().get(result.getDrawSelectedEntity().size() - 1);
			showParameter.getListFilterParameter().setSelectEntity(selectEntity);
			showParameter.getCustomParams().put("ismergerows", false);
		}

		// Org isolation is switched on only when the service returns a source main org, which then
		// becomes the list's use org.
		if (result.getSrcMainOrgId() != null) {
			showParameter.setIsolationOrg(true);
			showParameter.setUseOrgId(result.getSrcMainOrgId());
		} else {
			showParameter.setIsolationOrg(false);
		}
		// Stores the serialized list parameter in the page cache as part of a JSON map under the
		// filter key.
		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put(FILTER_PARAMETER, serializeListShowParameter(showParameter));
		this.getPageCache().put(MOB_FORM_SHOW_PARAMETER, SerializationUtils.toJsonString(paramMap));
		return showParameter;
	}

	/**
	 * 初始化移动端列表
	 */
	private void initMobileList(ListShowParameter parameter) {

		// The cast expects this form to be opened with a mobile show parameter.
		MobileFormShowParameter showParameter = (MobileFormShowParameter) getView().getFormShowParameter();

		MobileListShowParameter mobileListShowParameter = new MobileListShowParameter();
		mobileListShowParameter.setBillFormId(parameter.getBillFormId());
		mobileListShowParameter.setListFilterParameter(parameter.getListFilterParameter());
		// Uses a fixed mobile list form, with its caption taken from the bill's mobile list
		// configuration.
		mobileListShowParameter.setFormId("bos_moblisttabf7");
		FormConfig formConfig = FormMetadataCache.getMobListFormConfig(parameter.getBillFormId());
		mobileListShowParameter.setCaption(formConfig.getCaption().toString());
		mobileListShowParameter.setLookUp(true);
		// The list is embedded in the flexpanelap2 panel rather than opened as its own page.
		mobileListShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		mobileListShowParameter.getOpenStyle().setTargetKey(FLEXPANELAP2);
		mobileListShowParameter.setListFilterParameter(parameter.getListFilterParameter());
		// Multi-select lookup in which a selection is required.
		mobileListShowParameter.setMultiSelect(true);
		mobileListShowParameter.setMustInput(true);
		mobileListShowParameter.setCustomParam("isIgnoreLicense", true);
		mobileListShowParameter.setCustomParam("ismergerows", false);
		// Tags the list as a draw call and turns off license checks and row merging, in line with
		// the list parameter built in doBeforeDraw.
		mobileListShowParameter.setCustomParam("bos_call_source_type", "botp_draw");

		SelectedDisplayField selectedDisplayField = new SelectedDisplayField();
		// The main display field of selected rows comes from this form's "primaryField" custom
		// parameter.
		selectedDisplayField.setMainField((String) showParameter.getCustomParam("primaryField"));
		mobileListShowParameter.setSelectedDisplayField(selectedDisplayField);

		mobileListShowParameter.setListFilterParameter(parameter.getListFilterParameter());

		// The callback names this plugin class with a fresh id, so closing the list routes to
		// closedCallBack here.
		CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), DBServiceHelper.genStringId());
		mobileListShowParameter.setCloseCallBack(closeCallBack);
		getView().showForm(mobileListShowParameter);
	}

	/**
	 * 反序列化ListShowParameter参数
	 */
	private ListShowParameter getListFilterParameter(String serializeString) {
		// Registers the same four entity types as serializeListShowParameter, so it reads back
		// what that method writes.
		List<IDataEntityType> dataEntityTypes = new ArrayList<>(10);
		dataEntityTypes.add(OrmUtils.getDataEntityType(ListShowParameter.class));
		dataEntityTypes.add(OrmUtils.getDataEntityType(MobileListShowParameter.class));
		dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRowCollection.class));
		dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRow.class));
		DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
		return (ListShowParameter) dcJsonSerializer.deserializeFromString(serializeString, null);

	}

	/**
	 * 序列化ListShowParameter参数
	 */
	private String serializeListShowParameter(ListShowParameter listShowParameter) {
		// The serializer is given the list parameter types and the selected row types it may meet
		// while writing the parameter.
		List<IDataEntityType> dataEntityTypes = new ArrayList<>();
		dataEntityTypes.add(OrmUtils.getDataEntityType(ListShowParameter.class));
		dataEntityTypes.add(OrmUtils.getDataEntityType(MobileListShowParameter.class));
		dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRowCollection.class));
		dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRow.class));
		DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
		return dcJsonSerializer.serializeToString(listShowParameter, null);
	}

}
