/*
 * Implements a mobile wizard for pulling source records into a conversion. Step 0 picks a source
 * bill type from radio items, step 1 picks one of that bill's conversion rules, and step 2 shows a
 * mobile list of matching source records whose selection is sent back to the parent view. Progress
 * is kept in the page cache: the chosen source bill, the rule ID, the rule IDs whose radios were
 * added, and a JSON copy of the list settings. initialize uses that cache to rebuild the list on
 * later requests. The conversion parameter arrives as JSON in a custom parameter and is parsed
 * once into a field. When hideDrawForm is set, steps 0 and 1 are skipped and the default bill and
 * rule are used.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.BillParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Steps;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.botp.layout.BotpLayoutManager;
import kd.bos.form.plugin.botp.layout.LayoutConfigItem;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileList;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Listens for clicks on the wizard buttons and for the end of selection on the mobile list.
 */
public class ConvertOpMobFormEdit extends AbstractFormPlugin implements PullRefreshListener, ListSelectedListener {

    private static Log log = LogFactory.getLog(ConvertOpMobFormEdit.class);
    /**
     * Page cache key for a JSON list of the rule IDs whose radio controls were added in step 1.
     * The back button reads it to remove those controls again.
     */
    private static final String RULEID_LIST = "ruleIdList";
    /**
     * Page cache key for the chosen source bill number. Together with RULE_ID and
     * MOB_FORM_SHOW_PARAMETER, it decides which path initialize takes.
     */
    private static final String SOURCE_BILL = "sourceBill";
    private static final String RULE_ID = "ruleId";
    /**
     * Used both as a page cache key for the serialized list settings and as the caption of the
     * parameter built in doBeforeDraw.
     */
    private static final String MOB_FORM_SHOW_PARAMETER = "mobFormShowParameter";
    private static final String STEPSAP = "stepsap";
    /**
     * FILTER_PARAMETER through SHOW_FREQUENT are keys shared by the show parameter's custom params
     * and the cached settings map, so both initMobileList overloads can read either source.
     */
    private static final String FILTER_PARAMETER = "listFilterParameter";
    private static final String PRIMARY_FIELD = "primaryField";
    private static final String SECOND_FIELD = "secondField";
    private static final String ICON_FIELD = "iconField";
    private static final String SHOW_MODAL = "showModal";
    private static final String PAGE_ROW = "pageRow";
    private static final String SHOW_FREQUENT = "showFrequent";
    private static final String CANCEL = "cancel";
    private static final String UPSTEP_1 = "upstep1";
    private static final String NEXTSTEP_1 = "nextstep1";
    private static final String CREATE = "create";
    private static final String UPSTEP_2 = "upstep2";
    private static final String NEXTSTEP_2 = "nextstep2";
    private static final String MTOOLBARAP = "mtoolbarap";
    private static final String FLEXPANELAP = "flexpanelap";
    private static final String MOBILELISTAP="mobilelistap";
    private static final String ENTRYENTITY="entryentity";
    private static final String ENTRYENTITY1="entryentity1";
    private static final String CARDENTRYROW = "cardentryrowap";
    private static final String CARDENTRYROW1 = "cardentryrowap1";

    /**
     * Field key of the radio group that holds the selected source bill number.
     */
    private final String RADIOGROUPFIELD = "radiogroupfield";
    /**
     * Field key of the radio group that holds the selected conversion rule ID.
     */
    private final String RADIOGROUPFIELD1 = "radiogroupfield1";

    /**
     * Custom parameter holding the JSON form of the ConvertOpParameter.
     */
    private static final String CUSTPARAM_OPPARAM = "opparam";
    private static final String PANELRADIO1 = "panelradio1";
    /**
     * Boolean custom parameter; when true, the form opens straight on the record list.
     */
    private static final String HIDEDRAWFORM = "hideDrawForm";

    /**
     * Filled lazily by getConvertOpParamter; the click handlers re-read it through that method
     * before using it.
     */
    private ConvertOpParameter opParameter; //转换插件奖以传入的参数

    private static final String BOS_FORM_BUSINESS = "bos-botp-formplugin";
    /**
     * Builds radio field metadata, applies layout configs and reads the selected radio value from
     * the model.
     */
    private BotpLayoutManager botpLayoutManager = new BotpLayoutManager();

    @Override
    public void initialize() {
        // 调用父类的初始化方法
        super.initialize();
        // Runs on every request, so the list control must be reconfigured each time. After step 2,
        // or in hide mode after beforeBindData, all three cache entries exist and the cached JSON
        // map is used. On first open they are missing, and the form's own show parameter supplies
        // the settings with the default source bill.
        String sourceBill=getPageCache().get(SOURCE_BILL);
        String ruleId=getPageCache().get(RULE_ID);
        String paramStr=getPageCache().get(MOB_FORM_SHOW_PARAMETER);
        if(StringUtils.isNotBlank(sourceBill)&&StringUtils.isNotBlank(ruleId)&&StringUtils.isNotBlank(paramStr)){
            Map<String,Object> mobParamMap=(Map<String,Object>) SerializationUtils.fromJsonString(paramStr,Map.class);
            initMobileList(sourceBill,mobParamMap);
        }else{
            String defSourceBill=getConvertOpParamter().getDefSourceBill();
            FormShowParameter param=getView().getFormShowParameter();
            initMobileList(defSourceBill,param,true);
        }
    }

    /**
     * When isInit is true, FILTER_PARAMETER is a serialized string from the opening form and must
     * be deserialized. When false, it is the live ListShowParameter object placed there by
     * doBeforeDraw.
     */
    private void initMobileList(String formId,FormShowParameter parameter,boolean isInit){
        ListShowParameter listFilterParameter;
        if(isInit){
            String listFilterParameterString=(String)parameter.getCustomParam(FILTER_PARAMETER);
            listFilterParameter=getListFilterParameter(listFilterParameterString);
        }else{
            listFilterParameter=(ListShowParameter)parameter.getCustomParam(FILTER_PARAMETER);
        }
        String primaryField=(String)parameter.getCustomParam(PRIMARY_FIELD);
        String secondField=(String)parameter.getCustomParam(SECOND_FIELD);
        String iconField=(String)parameter.getCustomParam(ICON_FIELD);
        Object modal = parameter.getCustomParam(SHOW_MODAL);
        // A missing SHOW_MODAL or SHOW_FREQUENT means false. PAGE_ROW is cast directly and is
        // expected to be present.
        boolean showModal=modal == null ? false : (boolean) modal;
        int pageRow=(int)parameter.getCustomParam(PAGE_ROW);
        Object isShowFrequent=parameter.getCustomParam(SHOW_FREQUENT);
        boolean showFrequent=isShowFrequent==null?false:(boolean)isShowFrequent;

        showMobileList(formId,listFilterParameter,primaryField,secondField,iconField,showModal,pageRow,showFrequent);
    }

    /**
     * The cached map always holds the filter parameter as a string, because doBeforeDraw stores
     * the serialized form. doBeforeDraw stores no SHOW_FREQUENT entry, so this path yields false
     * for it.
     */
    private void initMobileList(String formId,Map<String,Object> mobParamMap){
        String listFilterParameterStr=(String)mobParamMap.get(FILTER_PARAMETER);
        ListShowParameter listFilterParameter=getListFilterParameter(listFilterParameterStr);
        String primaryField=(String)mobParamMap.get(PRIMARY_FIELD);
        String secondField=(String)mobParamMap.get(SECOND_FIELD);
        String iconField=(String)mobParamMap.get(ICON_FIELD);
        Object modal = mobParamMap.get(SHOW_MODAL);
        boolean showModal=modal == null ? false : (boolean) modal;
        int pageRow=(int)mobParamMap.get(PAGE_ROW);
        Object isShowFrequent=mobParamMap.get(SHOW_FREQUENT);
        boolean showFrequent=isShowFrequent==null?false:(boolean)isShowFrequent;

        showMobileList(formId,listFilterParameter,primaryField,secondField,iconField,showModal,pageRow,showFrequent);
    }

    private void showMobileList(String formId,ListShowParameter listFilterParameter,String primaryField,String secondField,String iconField,boolean showModal,int pageRow,boolean showFrequent){
        MobileList mobileList=(MobileList)this.getControl(MOBILELISTAP);
        // Multi-select mode follows the list parameter. Passing the parameter on makes the list's
        // queries carry its filter, selected entity and org isolation.
        mobileList.setMulti(listFilterParameter.isMultiSelect());
        mobileList.setBillFormId(formId);
        mobileList.setListShowParameter(listFilterParameter); // 用于让列表查询时带上listFilterParameter中的查询参数
        mobileList.setPrimaryField(primaryField);
        mobileList.setSecondField(secondField);
        mobileList.setIconField(iconField);
        mobileList.setShowModal(showModal);
        mobileList.setPageRow(pageRow);
        mobileList.setShowFrequent(showFrequent);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The handlers are separate if blocks, but the keys differ, so at most one branch runs per
        // click.
        Control srcCtrl = (Control) evt.getSource();
        if (NEXTSTEP_1.equalsIgnoreCase(srcCtrl.getKey())) {

            opParameter = getConvertOpParamter();
            // Step 0 to 1: if no source bill radio is selected, an error is shown and the wizard
            // stays on step 0.
            String entityNumber = botpLayoutManager.getBillItemValue(getModel(), RADIOGROUPFIELD);
            if (StringUtils.isBlank(entityNumber)) {

                getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u6e90\u5355\u636e\u3002", "ConvertOpMobFormEdit_0", BOS_FORM_BUSINESS, new Object[0]));
                return;

             }
            setStep(1);
            // The chosen bill is cached so that NEXTSTEP_2 and later initialize calls can read it
            // on other requests.
            getPageCache().put(SOURCE_BILL,entityNumber);
            // Builds one radio per visible rule of the chosen bill and adds them to the second
            // card row. UPSTEP_1 removes them again.
            FlexPanelAp flexPanelAp = createRuleFlexPanel(entityNumber);
            creatRadioPanel(flexPanelAp,CARDENTRYROW1);

            getView().setVisible(Boolean.FALSE, ENTRYENTITY, CANCEL, NEXTSTEP_1, CREATE, UPSTEP_2);
            getView().setVisible(Boolean.TRUE, ENTRYENTITY1, UPSTEP_1, NEXTSTEP_2);
        }
        if (NEXTSTEP_2.equalsIgnoreCase(srcCtrl.getKey())) {

            // Step 1 to 2: reads the rule radio group, and a blank value keeps the user on step 1.
            String ruleId = (String) getModel().getValue(RADIOGROUPFIELD1);
            if (StringUtils.isBlank(ruleId)) {

                getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u8f6c\u6362\u89c4\u5219\u3002", "ConvertOpMobFormEdit_1", BOS_FORM_BUSINESS, new Object[0]));

                return;
            }
            // The rule ID is cached before the service call, so after doBeforeDraw also caches the
            // list settings, initialize finds all three keys.
            getPageCache().put(RULE_ID,ruleId);
            opParameter = getConvertOpParamter();
            //获取选择的数据
            String sourceBill=getPageCache().get(SOURCE_BILL);
            // The cache can lack the source bill if step 0 was never completed in this page.
            if(sourceBill==null){
                log.error("please select sourcebill...");
                getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u6e90\u5355\u636e\u3002", "ConvertOpMobFormEdit_0", BOS_FORM_BUSINESS, new Object[0]));
                return;
            }
            // A null result means the before-draw service rejected the request; its message has
            // already been shown, so the step does not advance.
            MobileFormShowParameter mobFormShowParameter=doBeforeDraw(sourceBill,ruleId,opParameter);
            if(mobFormShowParameter==null){
                return;
            }
            setStep(2);
            // Passes false because the returned parameter carries the ListShowParameter as an
            // object, not a string.
            initMobileList(sourceBill,mobFormShowParameter,false);

            //将选择的单据号存到父页面缓存
            opParameter.setDefSourceBill(sourceBill);
            // Records the chosen bill and rule on the parameter and stores its JSON in the parent
            // view's page cache, keyed by the callBackActionId custom param, where the parent can
            // look it up.
            opParameter.setDefRuleId(ruleId);
            String callBackActionId = (String) getView().getFormShowParameter().getCustomParam("callBackActionId");
            IPageCache pageCache = getView().getParentView().getService(IPageCache.class);
            pageCache.put(callBackActionId, SerializationUtils.toJsonString(opParameter));

            // Shows the list panel and hides the entries and the whole toolbar, so only the record
            // list remains.
            getView().setVisible(Boolean.TRUE, FLEXPANELAP);
            getView().updateView(FLEXPANELAP);
            getView().setVisible(Boolean.FALSE, ENTRYENTITY1, CANCEL, UPSTEP_1, NEXTSTEP_1, CREATE, UPSTEP_2, NEXTSTEP_2,MTOOLBARAP);
            getModel().updateCache();
        }
        if (UPSTEP_1.equalsIgnoreCase(srcCtrl.getKey())) {

            // Step 1 back to 0: removes each rule radio added by NEXTSTEP_1, using the cached ID
            // list, so a later NEXTSTEP_1 starts from an empty rule row.
            Container  radioPanel = (Container) this.getView().getControl(CARDENTRYROW1);
            String ruleIds = getPageCache().get(RULEID_LIST);
            List<String> ruleIdList =(List<String>) SerializationUtils.fromJsonString(ruleIds,List.class);
            for (String ruleId : ruleIdList) {
                radioPanel.deleteControls(ruleId);
            }
            setStep(0);
            getView().setVisible(Boolean.FALSE, FLEXPANELAP, ENTRYENTITY1, UPSTEP_1, CREATE, UPSTEP_2, NEXTSTEP_2);
            getView().setVisible(Boolean.TRUE, ENTRYENTITY, CANCEL, NEXTSTEP_1);
            getView().updateView(MTOOLBARAP);
            getView().updateView(ENTRYENTITY1);
            getModel().setDataChanged(true);
            getModel().updateCache();
        }
        if (CREATE.equalsIgnoreCase(srcCtrl.getKey())) {
            // Only logs the selected source bill number and rule ID.
            String entityNumber = botpLayoutManager.getBillItemValue(getModel(), RADIOGROUPFIELD);
            String ruleId = (String)getModel().getValue(RADIOGROUPFIELD1);
            log.info("\u79fb\u52a8\u9009\u5355-\u6e90\u5355\u7f16\u7801\uff1a"+entityNumber+", \u8f6c\u6362\u89c4\u5219ID\uff1a"+ruleId);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Builds the source bill radios on every data bind. Its call to getConvertOpParamter also
        // fills the opParameter field, which doBeforeDraw reads directly below.
        FlexPanelAp flexPanel = createTypeFlexPanel();

        creatRadioPanel(flexPanel,CARDENTRYROW);
        getModel().updateCache();
        // In hide mode, the defaults are cached as if steps 0 and 1 had been completed. The step
        // bar, entries and buttons are hidden, and the list is built at once; if the service call
        // fails, only the error is shown.
        if (isHideDrawForm()) {
            String defSourceBill = getConvertOpParamter().getDefSourceBill();
            String defRuleId = getConvertOpParamter().getDefRuleId();
            getPageCache().put(SOURCE_BILL,defSourceBill);
            getPageCache().put(RULE_ID,defRuleId);
            getView().setVisible(Boolean.FALSE, STEPSAP, UPSTEP_1,UPSTEP_2, ENTRYENTITY,ENTRYENTITY1, NEXTSTEP_1, NEXTSTEP_2,MTOOLBARAP);
            getView().setVisible(Boolean.TRUE, FLEXPANELAP);
            getView().updateView(FLEXPANELAP);
            MobileFormShowParameter mobFormShowParameter=doBeforeDraw(defSourceBill,defRuleId,opParameter);
            if(mobFormShowParameter!=null){
                initMobileList(defSourceBill,mobFormShowParameter,false);
            }

        } else {
            setStep(0);
            getView().setVisible(Boolean.FALSE, FLEXPANELAP, UPSTEP_1,CREATE ,UPSTEP_2, NEXTSTEP_2);
            getView().setVisible(Boolean.TRUE, CANCEL,NEXTSTEP_1);
        }
        // Preselects the source bill radio and the rule value from the parameter's source
        // defaults, when a default source bill is given.
        if (StringUtils.isNotBlank(getConvertOpParamter().getSrcDefSourceBill())) {
            botpLayoutManager.setDefaultRadiGroupItem(getConvertOpParamter().getSrcDefSourceBill(), flexPanel.getItems(), getModel(), RADIOGROUPFIELD);
            getModel().setValue(RADIOGROUPFIELD1, getConvertOpParamter().getSrcDefRuleId());
        }
    }

    /**
     * Turns the design-time panel into runtime metadata and adds only its "items" entries to the
     * container with the given key, so the radios appear inside an existing card row.
     */
    private void creatRadioPanel(FlexPanelAp dynamicPanel,String cardentryrow) {
        Container radioPanel = (Container) this.getView().getControl(cardentryrow);
        Map<String, Object> runtimeMeta = dynamicPanel.createControl();
        List<Map<String, Object>> runtimeRadios = (List<Map<String, Object>>) runtimeMeta.get("items");
        radioPanel.addControls(runtimeRadios);

    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The selection listener is what sends the chosen rows back through endSelect.
        MobileList mobileList=(MobileList)this.getControl(MOBILELISTAP);
        mobileList.addListSelectedListener(this);
        addClickListeners(NEXTSTEP_1,NEXTSTEP_2,CANCEL,UPSTEP_1,UPSTEP_2,CREATE);
    }

    @Override
    public void pullRefesh(PullRefreshEvent pullRefreshEvent) {
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        e.getProperty().getName();
    }

    private ConvertOpParameter getConvertOpParamter() {

        // Parses the JSON once and then returns the same instance. Without JSON, a new parameter
        // of type Push is used.
        if (opParameter == null) {
            String opParamJson = (String)this.getView().getFormShowParameter().getCustomParam(CUSTPARAM_OPPARAM);
            if (StringUtils.isNotBlank(opParamJson)) {
                opParameter = SerializationUtils.fromJsonString(opParamJson, ConvertOpParameter.class);
            } else {
                opParameter = new ConvertOpParameter();
                opParameter.setOpType(ConvertOpType.Push);
            }
        }
        return opParameter;
    }

    private boolean isHideDrawForm() {
        // Reads the hideDrawForm custom parameter as a Boolean and unboxes it.
        return (Boolean)this.getView().getFormShowParameter().getCustomParam(HIDEDRAWFORM);
    }

    private FlexPanelAp createTypeFlexPanel() {
        // Gives the panel key PANELRADIO1; createRuleFlexPanel uses the same key, but each panel's
        // items go to a different card row.
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey(PANELRADIO1);
        List<ConvertBill> convertBills = getConvertOpParamter().getBills();

        //查询转单清单布局
        List<LayoutConfigItem> layoutConfigItemList = this.botpLayoutManager.queryLayoutConfig(this.opParameter.getEntityNumber(),BotpLayoutManager.BILLPARAMETER_PUSH_DRAW_LAYOUTCONFIG);

        //构造布局数据与单据的映射关系
        Map<String, LayoutConfigItem> billLayoutConfigMapping = this.botpLayoutManager.groupLayoutConfigMapping(layoutConfigItemList);


        // Layout configs are read for the target entity's push-draw layout. For each convertible
        // bill, the layout items from replaceLayoutName are used when configs exist and they are
        // not empty; otherwise a default radio is built from the bill number and name. For
        // example, with two bills and a layout only for the first, the first bill gets its layout
        // items and the second gets a plain radio.
        for (ConvertBill convertBill : convertBills) {
            String entityNumber = convertBill.getEntityNumber();
            String entityName = convertBill.getEntityName();

            //当布局不为空时需要循环取出.
            if (CollectionUtils.isNotEmpty(layoutConfigItemList)) {
                //获取当前的布局信息
                List<CardEntryFieldAp> layoutItemList = botpLayoutManager.replaceLayoutName(convertBill.getEntityNumber(), billLayoutConfigMapping, opParameter, false, RADIOGROUPFIELD, getPageCache());
                if (CollectionUtils.isNotEmpty(layoutItemList)) {
                    headPanelAp.getItems().addAll(layoutItemList);
                } else {
                    //构造默认布局
                    CardEntryFieldAp radioAp = botpLayoutManager.getRadioField(entityNumber, entityName, RADIOGROUPFIELD);
                    headPanelAp.getItems().add(radioAp);
                }
            } else {
                //当前转换单据没有布局信息.
                CardEntryFieldAp radioAp = botpLayoutManager.getRadioField(entityNumber, entityName, RADIOGROUPFIELD);
                headPanelAp.getItems().add(radioAp);
            }
        }
        return headPanelAp;

    }

    /**
     * Only the bill whose number equals the selection contributes radios, and rules marked
     * invisible are skipped. The ID list is cached even when empty, so UPSTEP_1 always finds a
     * list to iterate.
     */
    private FlexPanelAp createRuleFlexPanel(String selectedEntityNumber) {
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey(PANELRADIO1);
        List<ConvertBill> convertBills = getConvertOpParamter().getBills();
        List<String> ruleIdList = new ArrayList<>(10);
        for (ConvertBill convertBill : convertBills) {
            String entityNumber = convertBill.getEntityNumber();
            if (selectedEntityNumber.equals(entityNumber)) {
                List<ConvertOpRule> rules = convertBill.getRules();
                if (rules != null && rules.size() > 0) {
                    for (ConvertOpRule rule : rules) {
                        if (!rule.isVisibled()) {
                            continue;
                        }
                        String ruleId = rule.getRuleId();
                        String ruleName = rule.getRuleName();
                        CardEntryFieldAp radioAp = this.botpLayoutManager.getRadioField(ruleId, ruleName, RADIOGROUPFIELD1);
                        headPanelAp.getItems().add(radioAp);
                        ruleIdList.add(ruleId);
                        // Sets an item value through the model for each rule ID shown, passing 0.
                        getModel().setItemValueByID(ruleId, 0);
                    }
                }
            }
        }
        getPageCache().put(RULEID_LIST,SerializationUtils.toJsonString(ruleIdList));
        return headPanelAp;

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Whenever a child view opened from this form closes, this conversion form is closed as
        // well.
        super.closedCallBack(closedCallBackEvent);
        // 关闭转换页面
        getView().close();
    }

    private void setStep(int step) {
        // Step indexes are 0 for the source bill, 1 for the rule and 2 for the records. The status
        // is always set to "process".
        Steps steps=(Steps)getControl(STEPSAP);
        Map<String,Object> currentStepMap=new HashMap<>();
        currentStepMap.put("currentStep",step);
        currentStepMap.put("currentStatus","process");
        steps.setCurrentStep(currentStepMap);
    }

    private ListShowParameter getListFilterParameter(String serializeString){
        // 反序列化 listFilterParameter
        List<IDataEntityType> dataEntityTypes = new ArrayList<>(10);
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListShowParameter.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(MobileListShowParameter.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRowCollection.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRow.class));
        DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
        return (ListShowParameter) dcJsonSerializer.deserializeFromString(serializeString, null);
    }

    @Override
    public void endSelect(EndSelectEvent evt) {
        // Returns the selection as given by the list event and closes this form, which ends the
        // wizard.
        getView().returnDataToParent(evt.getData());
        getView().close();
    }

    /**
     * Asks the conversion service whether drawing from the source bill with this rule is allowed.
     * On success, it builds a source list parameter restricted by the service's filter and returns
     * a show parameter holding the list settings. A JSON copy of those settings is cached for
     * later requests.
     */
    private MobileFormShowParameter doBeforeDraw(String sourceEntityNumber, String ruleId, ConvertOpParameter opParameter) {

        BeforeDrawArgs args = new BeforeDrawArgs();

        args.setSourceEntityNumber(sourceEntityNumber);
        args.setTargetEntityNumber(opParameter.getEntityNumber());
        args.setTargetPageId(opParameter.getTargetBillPageId());
        args.setRuleId(ruleId);
        // These flags are read as Boolean custom params and passed through unchanged.
        args.setDuplicateRemove((Boolean) this.getView().getFormShowParameter().getCustomParam("duplicateremove")); //是否按单标识校验重复
        args.setDuplicateEntryRemove((Boolean) this.getView().getFormShowParameter().getCustomParam("duplicateentryremove")); //是否按单据标识+分录标识+选择分录内码校验重复
        args.getCustomParams().putAll(opParameter.getCustomParams());

        BeforeDrawOpResult result = (BeforeDrawOpResult) ConvertServiceHelper.beforeDraw(args);
        if (!result.isSuccess()) {
            //提示错误信息.
            this.getView().showErrorNotification(result.getMessage());
            return null;
        }

        String filter = result.getDrawFilter();
        // A draw source layout from the service overrides the source bill number as the list form.
        String sourceFormId = StringUtils.isNotBlank(result.getDrawSourceLayout())? result.getDrawSourceLayout():sourceEntityNumber;
        //构造源单的单据清单参数
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(sourceFormId, true);
        showParameter.getCustomParams().put("isIgnoreLicense", true);
        showParameter.getListFilterParameter().setQFilter(filter);

        // When the service names selected entities, the last one is used, and row merging is
        // turned off so that entry rows are listed one by one.
        if (result.getDrawSelectedEntity().size() > 0) {
            String selectEntity = result.getDrawSelectedEntity().get(result.getDrawSelectedEntity().size() - 1); //取最后一个实体标识
            showParameter.getListFilterParameter().setSelectEntity(selectEntity);
            showParameter.getCustomParams().put("ismergerows", false); //设置不分组
        }

        //单据间组织数据隔离
        if (result.getSrcMainOrgId() != null) {
            // When the service returns a source main org, the list is isolated to that org;
            // otherwise isolation is turned off.
            showParameter.setIsolationOrg(true);
            showParameter.setUseOrgId(result.getSrcMainOrgId());
        } else {
            showParameter.setIsolationOrg(false);
        }

        BillParam billParam=ParameterHelper.getBillParam(sourceEntityNumber);
        String primaryField=billParam.getMobileListF7Config().getPrimaryField();
        String secondField=billParam.getMobileListF7Config().getSecondField();
        String iconField=billParam.getMobileListF7Config().getIconField();
        boolean showModal=billParam.getMobileListF7Config().isShowModal();
        int pageRow=billParam.getMobileListF7Config().getPageRow();
        // When the bill's mobile list config has no primary field, the bill number becomes the
        // primary field and the main org the secondary, replacing any configured secondary field.
        if(StringUtils.isBlank(primaryField)){
            BillEntityType srcMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(sourceEntityNumber);
            primaryField = srcMainType.getBillNo();
            secondField = srcMainType.getMainOrg();
        }
        MobileFormShowParameter para=new MobileFormShowParameter();
        Map<String,Object> paramMap=new HashMap<>();
        para.setCaption(MOB_FORM_SHOW_PARAMETER);
        // Floating is the default; a modal flag in the config overrides it.
        para.getOpenStyle().setShowType(ShowType.Floating); //以浮动方式展示
        if(showModal){
            para.getOpenStyle().setShowType(ShowType.Modal); //以模态框展示
        }
        para.setCustomParam(FILTER_PARAMETER,showParameter);
        para.setCustomParam(PRIMARY_FIELD,primaryField);
        para.setCustomParam(SECOND_FIELD,secondField);
        para.setCustomParam(ICON_FIELD,iconField);
        para.setCustomParam(SHOW_MODAL,showModal);
        para.setCustomParam(PAGE_ROW,pageRow);
        // The map keeps the serialized filter string, because the page cache holds strings.
        // initMobileList(String, Map) deserializes it again.
        paramMap.put(FILTER_PARAMETER,serializeListShowParameter(showParameter));
        paramMap.put(PRIMARY_FIELD,primaryField);
        paramMap.put(SECOND_FIELD,secondField);
        paramMap.put(ICON_FIELD,iconField);
        paramMap.put(SHOW_MODAL,showModal);
        paramMap.put(PAGE_ROW,pageRow);
        getPageCache().put(MOB_FORM_SHOW_PARAMETER,SerializationUtils.toJsonString(paramMap));
        return para;
    }

    /**
     * Mirror of getListFilterParameter, registering the same four entity types so the string can
     * be read back.
     */
    private String serializeListShowParameter(ListShowParameter listShowParameter){
        // 序列化 listFilterParameter
        List<IDataEntityType> dataEntityTypes = new ArrayList<>();
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListShowParameter.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(MobileListShowParameter.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRowCollection.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRow.class));
        DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
        return dcJsonSerializer.serializeToString(listShowParameter, null);
    }
}
