/*
 * Edits a grid of layout configuration rows, each holding an option, a source or target bill, and
 * PC and mobile layouts, and returns them to the calling form as JSON. On creation the rows are
 * rebuilt from the JSON passed in the "configData" custom parameter. Each F7 lookup in a row is
 * limited to numbers taken from the page cache or from botpLayoutManager, and it is cancelled when
 * an earlier field in the row is empty. Fields must be filled in the order option, then bill, then
 * layouts, because propertyChanged clears the later fields whenever an earlier one changes. The OK
 * button checks every row, serializes the rows, hands the result to the parent and closes the
 * form.
 */
package kd.bos.form.plugin.botp.layout;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class BaseLayoutConfigEdit extends AbstractFormPlugin implements BeforeF7SelectListener {
    protected static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";
    /**
     * Keys of the entry grid and its row fields; they must match the keys defined on the form.
     */
    protected static final String KEY_ENTRYENTITY = "entryentity";
    protected static final String KEY_OPTION = "option";
    protected static final String KEY_BILL = "bill";
    protected static final String KEY_PCLAYOUT = "pclayout";
    protected static final String KEY_MOBILELAYOUT = "mobilelayout";
    protected static final String BUTTION_OK = "btnok";
    protected static final String FIELD_NUMBER = "number";
    protected static final String FIELD_MODELTYPE = "modeltype";
    protected static final String FIELD_NAME = "name";
    protected static final String SHOWCONTENT = "showContent";
    protected static final String CONSTANT_CONFIGDATA = "configData";
    protected static final String CONSTANT_FORMID = "formId";
    /**
     * Page-cache key for the bill numbers offered by the F7 lookup; the first %s is the option and
     * the second is the source form id, so option "a" with form "b" gives "billF7:a:b".
     */
    protected static final String CACHEKEY_BILLF7 = "billF7:%s:%s";

    /**
     * Shared helper used for layout number lookups, for resetting mobile layouts, and for
     * resolving mobile layout names.
     */
    private BotpLayoutManager botpLayoutManager = new BotpLayoutManager();

    /**
     * Makes this plugin the BeforeF7Select listener for the bill field and both layout fields, and
     * registers the OK button for click. Each control is looked up separately and skipped if it is
     * not on the form.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BasedataEdit bill = (BasedataEdit) getView().getControl(KEY_BILL);
        if (bill != null) {
            bill.addBeforeF7SelectListener(this);
        }

        MulBasedataEdit pcLayout = (MulBasedataEdit) getView().getControl(KEY_PCLAYOUT);
        if (pcLayout != null) {
            pcLayout.addBeforeF7SelectListener(this);
        }

        MulBasedataEdit mobileLayout = (MulBasedataEdit) getView().getControl(KEY_MOBILELAYOUT);
        if (mobileLayout != null) {
            mobileLayout.addBeforeF7SelectListener(this);
        }

        this.addClickListeners(BUTTION_OK);
    }

    /**
     * Returns the "formId" custom parameter set by the caller, or null if the caller did not pass
     * it; it is used in the bill cache key and in each returned item.
     */
    protected String getFromFormId() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        return (String) customParams.get(CONSTANT_FORMID);
    }

    /**
     * Rebuilds the grid from the saved JSON, with one row for each LayoutConfigItem. The method
     * returns early when the parameter is blank or the list is empty, which leaves the grid empty.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String configData = (String) customParams.get(CONSTANT_CONFIGDATA);
        if (StringUtils.isBlank(configData)) {
            return;
        }
        List<LayoutConfigItem> layoutConfigItemList = SerializationUtils.fromJsonStringToList(configData, LayoutConfigItem.class);
        if (CollectionUtils.isEmpty(layoutConfigItemList)) {
            return;
        }
        IDataModel model = this.getModel();
        int rowcount = layoutConfigItemList.size();
        // Creates all the rows first, so row index i can be set directly in the loop.
        this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, rowcount);
        DynamicObjectType formMetaType = EntityMetadataCache.getDataEntityType("bos_formmeta");
        for (int i = 0; i < rowcount; i++) {
            LayoutConfigItem layoutConfigItem = layoutConfigItemList.get(i);
            // Option is set before bill, and bill before layouts, because each setValue may raise
            // propertyChanged, and that clears the fields that come after it in this order.
            model.setValue(KEY_OPTION, layoutConfigItem.getOption(), i);
            model.setValue(KEY_BILL, layoutConfigItem.getToFormId(), i);
            model.setValue(KEY_PCLAYOUT, layoutConfigItem.getPcLayoutIds(), i);
            if (layoutConfigItem.getMobileLayoutIds() != null && layoutConfigItem.getMobileLayoutIds().length > 0) {
                // The map from loadFromCache is keyed by id, and its iteration order is not tied
                // to the saved id array. For that reason each object's number and name are looked
                // up by finding its pk in that array.
                Map<Object, DynamicObject> mobileLayoutMap = BusinessDataServiceHelper.loadFromCache(layoutConfigItem.getMobileLayoutIds(), formMetaType);
                DynamicObjectCollection mobileLayoutCol = new DynamicObjectCollection();
                for (DynamicObject mobileLayout : mobileLayoutMap.values()) {
                    // The pk is turned into a string because the saved ids are strings. The index
                    // it gives points into the parallel number and name arrays stored with the
                    // ids.
                    int index = ArrayUtils.indexOf(layoutConfigItem.getMobileLayoutIds(), String.valueOf(mobileLayout.getPkValue()));
                    mobileLayout.set(FIELD_NUMBER, layoutConfigItem.getMobileLayoutNumbers()[index]); // 兼容多语版本，修改number、name为对应语版本的number、name
                    mobileLayout.set(FIELD_NAME, layoutConfigItem.getMobileLayoutNames()[index]);
                    mobileLayoutCol.add(mobileLayout);
                }
                // Wrapping the set in beginInit/endInit keeps propertyChanged from running
                // resetMobileLayout, which would overwrite the saved number and name put on the
                // objects above.
                model.beginInit(); // 已保存的是移动端的编码、名称，不再触发移动布局的修改
                model.setValue(KEY_MOBILELAYOUT, mobileLayoutCol, i);
                model.endInit();
            }
        }
    }

    /**
     * Narrows the F7 list for the clicked field and cancels it when a required earlier field in
     * the same row is empty. Only the "getLookUpList" and "click" source methods are handled;
     * every other source opens the lookup unchanged.
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent e) {
        if (!"getLookUpList".equals(e.getSourceMethod()) && !"click".equals(e.getSourceMethod())) {
            return;
        }

        String properKey = e.getProperty().getName();
        int row = e.getRow();

        EntryGrid entryGrid = (EntryGrid) this.getView().getControl(KEY_ENTRYENTITY);
        DynamicObject[] entryDatas = entryGrid.getEntryData().getDataEntitys();
        String option = (String) this.getModel().getValue(KEY_OPTION, row);
        String fromFormId = getFromFormId();

        if (KEY_BILL.equals(properKey)) {

            // 检查“操作”字段是否已录入
            if (!checkOptionData(e.getRow() + 1, option)) {
                e.setCancel(true);
                return;
            }

            // Starts from the cached or queried bill numbers for this source form and option, then
            // drops bills already chosen for the same option, so two rows cannot pick the same
            // bill.
            List<String> billNumberList = queryBillNumberListFromCache(fromFormId, option);
            billNumberList = removeSelectedBillNumber(option, billNumberList);
            rebuildF7QFilter(e, billNumberList);
            e.getFormShowParameter().setCaption(ResManager.loadKDString("源单/目标单列表", "BaseLayoutConfigEdit_5", BOS_BOTP_FORMPLUGIN, new Object[0]));
        } else if (KEY_PCLAYOUT.equals(properKey)) {

            DynamicObject bill = entryDatas[row].getDynamicObject(KEY_BILL);

            // 检查“源单/目标单”字段是否已录入
            if (!this.checkBillData(e.getRow() + 1, bill)) {
                e.setCancel(true);
                return;
            }

            String billNumber = bill.getString(FIELD_NUMBER);
            // The true flag asks the manager for PC layout numbers, and the false flag further
            // down asks for mobile ones. Both lists come from the bill's number and the page
            // cache.
            List<String> layoutNumberList = botpLayoutManager.queryLayoutNumberListFromCache(billNumber, this.getPageCache(), true);

            rebuildF7QFilter(e, layoutNumberList);
            e.getFormShowParameter().setCaption(ResManager.loadKDString("PC端布局列表", "BaseLayoutConfigEdit_6", BOS_BOTP_FORMPLUGIN, new Object[0]));
        } else if (KEY_MOBILELAYOUT.equals(properKey)) {

            DynamicObject bill = entryDatas[row].getDynamicObject(KEY_BILL);

            // 检查“源单/目标单”字段是否已录入
            if (!this.checkBillData(e.getRow() + 1, bill)) {
                e.setCancel(true);
                return;
            }

            String billNumber = bill.getString(FIELD_NUMBER);
            List<String> layoutNumberList = botpLayoutManager.queryLayoutNumberListFromCache(billNumber, this.getPageCache(), false);

            ListShowParameter paramter = (ListShowParameter) e.getFormShowParameter();
            // 移动端布局列表挂载自定义列表插件
            paramter.addCustPlugin("kd.bos.form.plugin.botp.layout.LayoutF7ListPlugin");

            paramter.setCaption(ResManager.loadKDString("移动端布局列表", "BaseLayoutConfigEdit_7", BOS_BOTP_FORMPLUGIN, new Object[0]));

            rebuildF7QFilter(e, layoutNumberList);
        }
    }

    /**
     * Adds a "number in list" filter to the F7 list. When the list is empty or null, it shows an
     * error and cancels the lookup instead, so the user never sees an unfiltered list.
     */
    protected void rebuildF7QFilter(BeforeF7SelectEvent e, List<String> numberList) {
        ListShowParameter paramter = (ListShowParameter) e.getFormShowParameter();
        ListFilterParameter filterParam = paramter.getListFilterParameter();
        if (CollectionUtils.isNotEmpty(numberList)) {
            QFilter qfilter = new QFilter(FIELD_NUMBER, "in", numberList);
            filterParam.getQFilters().add(qfilter);
        } else { // 提示检查单据转换规则状态是否有效、是否存在配置项重复
            this.getView().showErrorNotification(ResManager.loadKDString("未找到转换路线，或已存在相同的配置项。", "BaseLayoutConfigEdit_4",
                    BOS_BOTP_FORMPLUGIN, new Object[]{}));
            e.setCancel(true);
        }
    }

    /**
     * 先查缓存的编号，有就取出，无才查库
     */
    private List<String> queryBillNumberListFromCache(String fromFormId, String option) {
        // 查源单＋操作对应的数据是否在缓存中
        String cacheKey = String.format(CACHEKEY_BILLF7, option, fromFormId);
        String billNumberListJson = this.getPageCache().get(cacheKey);
        if (StringUtils.isNotBlank(billNumberListJson)) {
            return SerializationUtils.fromJsonStringToList(billNumberListJson, String.class);
        } else {
            List<String> billNumberList = this.queryBillNumberListFromDB(fromFormId, option);
            this.getPageCache().put(cacheKey, SerializationUtils.toJsonString(billNumberList));
            return billNumberList;
        }
    }

    /**
     * 根据fromFormid、option查询单据编号
     */
    protected List<String> queryBillNumberListFromDB(String fromFormId, String option) {
        return new ArrayList<>();
    }

    /**
     * 去掉已选择的单据
     */
    private List<String> removeSelectedBillNumber(String option, List<String> billNumberList) {
        EntryGrid entryGrid = (EntryGrid) this.getControl(KEY_ENTRYENTITY);
        DynamicObject[] entryDatas = entryGrid.getEntryData().getDataEntitys();
        for (DynamicObject entryRowData : entryDatas) {
            String entryOption = entryRowData.getString(KEY_OPTION);
            if (StringUtils.equals(entryOption, option)) {
                DynamicObject bill = entryRowData.getDynamicObject(KEY_BILL);
                if (bill != null) {
                    String number = bill.getString(FIELD_NUMBER);
                    billNumberList.remove(number);
                }
            }
        }
        return billNumberList;
    }

    /**
     * Only the first ChangeData is read, so the row index comes from that single entry.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyKey = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        ChangeData changeData = changeSet[0];
        int rowIndex = changeData.getRowIndex();

        // A new option clears the bill and both layouts, and a new bill clears both layouts,
        // because later values depend on earlier ones. The clears go through setValue, so they can
        // raise this event again for those fields.
        if (KEY_OPTION.equals(propertyKey)) {    // 请注意字段的录入顺序，清除单据及两侧布局数据
            this.clearRowFieldValue(rowIndex, new String[]{KEY_BILL, KEY_PCLAYOUT, KEY_MOBILELAYOUT});
        } else if (KEY_BILL.equals(propertyKey)) {
            this.clearRowFieldValue(rowIndex, new String[]{KEY_PCLAYOUT, KEY_MOBILELAYOUT});
        } else if (KEY_MOBILELAYOUT.equals(propertyKey)) {
            Object newValue = changeData.getNewValue();
            // Clearing the field gives a null new value, which fails the instanceof test, so
            // clearing does not reach resetMobileLayout.
            if (newValue instanceof MulBasedataDynamicObjectCollection) {
                // 新值须先判断类型再强制转换
                MulBasedataDynamicObjectCollection curMobileLayoutCol = (MulBasedataDynamicObjectCollection) changeData.getNewValue();
                // Each selected row carries its form metadata object in "fbasedataid". The manager
                // resets that object, and updateView then redraws only this row's mobile layout
                // cell.
                for (DynamicObject curMobileLayout : curMobileLayoutCol) {
                    DynamicObject formMeta = curMobileLayout.getDynamicObject("fbasedataid");
                    botpLayoutManager.resetMobileLayout(formMeta);
                }
                // 刷新移动端布局
                this.getView().updateView(KEY_MOBILELAYOUT, rowIndex);
            }
        }
    }

    /**
     * For the OK button, the method checks each row and builds one LayoutConfigItem per row from
     * parallel id, number and name arrays. It then returns JSON with "showContent" and
     * "configData" to the parent and closes. If any row fails a check, it returns at once with the
     * form still open and nothing sent back.
     */
    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        String key = control.getKey();
        if (BUTTION_OK.equals(key)) {
            EntryGrid entryGrid = (EntryGrid) this.getControl(KEY_ENTRYENTITY);
            DynamicObject[] entryDatas = entryGrid.getEntryData().getDataEntitys();
            List<LayoutConfigItem> layoutConfigItemList = new ArrayList<>(entryDatas.length);
            StringBuilder showContent = new StringBuilder();
            int rowNo = 0;
            for (DynamicObject entryRowData : entryDatas) {
                rowNo++;
                String optioncombo = entryRowData.getString(KEY_OPTION);
                DynamicObject bill = entryRowData.getDynamicObject(KEY_BILL);
                DynamicObjectCollection pclayout = entryRowData.getDynamicObjectCollection(KEY_PCLAYOUT);
                DynamicObjectCollection mobilelayout = entryRowData.getDynamicObjectCollection(KEY_MOBILELAYOUT);

                // 检查“操作”、“源单/目标单”、布局字段是否已录入
                if (!checkRowData(rowNo, optioncombo, bill, pclayout, mobilelayout)) {
                    return;
                }

                // PC端布局项
                String[] pcMulBasadataIds = new String[pclayout.size()];
                String[] pcMulBasadataNames = new String[pclayout.size()];
                String[] pcMulBasadataNumbers = new String[pclayout.size()];
                for (int i = 0; i < pclayout.size(); i++) {
                    // The id is read from the "fbasedataid_id" column and stored as a string,
                    // while the number and name come from the referenced object in "fbasedataid".
                    pcMulBasadataIds[i] = String.valueOf(pclayout.get(i).get("fbasedataid_id"));
                    pcMulBasadataNames[i] = pclayout.get(i).getDynamicObject("fbasedataid").getString(FIELD_NAME);
                    pcMulBasadataNumbers[i] = pclayout.get(i).getDynamicObject("fbasedataid").getString(FIELD_NUMBER);
                }
                // 移动端布局项
                String[] mobileMulBasadataIds = new String[mobilelayout.size()];
                String[] mobileMulBasadataNames = new String[mobilelayout.size()];
                String[] mobileMulBasadataNumbers = new String[mobilelayout.size()];
                for (int i = 0; i < mobilelayout.size(); i++) {
                    mobileMulBasadataIds[i] = String.valueOf(mobilelayout.get(i).get("fbasedataid_id"));
                    String number = mobilelayout.get(i).getDynamicObject("fbasedataid").getString(FIELD_NUMBER);
                    String name = mobilelayout.get(i).getDynamicObject("fbasedataid").getString(FIELD_NAME);
                    String modelType = mobilelayout.get(i).getDynamicObject("fbasedataid").getString(FIELD_MODELTYPE);
                    // The mobile name is resolved through the manager as a LocaleString. If that
                    // call throws any exception, the row falls back to the name stored on the
                    // referenced object, so one bad lookup does not stop the save.
                    try {
                        // 兼容多语版本，修改number、name为对应语版本的number、name
                        LocaleString mobileFormName = botpLayoutManager.queryMobileLayoutName(modelType, number, name);
                        mobileMulBasadataNames[i] = mobileFormName.getLocaleValue();
                        mobileMulBasadataNumbers[i] = number;
                    } catch (Exception ex) {
                        mobileMulBasadataNames[i] = name;
                        mobileMulBasadataNumbers[i] = number;
                    }
                }

                LayoutConfigItem layoutConfigItem = new LayoutConfigItem(this.getFromFormId(), optioncombo, bill.getString(FIELD_NUMBER),
                        pcMulBasadataIds, pcMulBasadataNumbers, pcMulBasadataNames, mobileMulBasadataIds,
                        mobileMulBasadataNumbers, mobileMulBasadataNames);
                layoutConfigItemList.add(layoutConfigItem);
                // Bill names are joined with a full-width semicolon, and the last separator is
                // removed below. For example, bills named A and B give "A；B".
                showContent.append(bill.getString(FIELD_NAME)).append("；");
            }

            String showContentString = showContent.toString();
            // With no rows the builder is empty, so nothing is removed; showContent is then an
            // empty string and configData is "[]".
            if (showContent.length() >= 1) {
                showContentString = showContentString.substring(0, showContentString.length() - 1);
            }
            Map<String, Object> returnData = new HashMap<>(2);
            returnData.put(SHOWCONTENT, showContentString);
            returnData.put(CONSTANT_CONFIGDATA, SerializationUtils.toJsonString(layoutConfigItemList));
            // The data is returned before close is called, so the parent receives it when the form
            // closes.
            this.getView().returnDataToParent(SerializationUtils.toJsonString(returnData));
            this.getView().close();
        }
    }

    /**
     * The checks run in the order option, bill, layouts, and they stop at the first failure, so
     * each row shows at most one error message.
     */
    private boolean checkRowData(int rowNo, String optioncombo, DynamicObject bill, DynamicObjectCollection pclayout,
                                 DynamicObjectCollection mobilelayout) {
        return this.checkOptionData(rowNo, optioncombo) && this.checkBillData(rowNo, bill) && this.checkLayoutData(rowNo, pclayout, mobilelayout);
    }

    // 检查“操作”字段是否已录入
    private boolean checkOptionData(int rowNo, String option) {
        // A null or whitespace option counts as missing. The message's %s is filled with the
        // 1-based row number.
        if (StringUtils.isBlank(option)) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("第%s行，“操作”未录入。", "BaseLayoutConfigEdit_1",
                    BOS_BOTP_FORMPLUGIN, new Object[]{}), rowNo));
            return false;
        }
        return true;
    }

    // 检查“BillName”字段是否已录入
    private boolean checkBillData(int rowNo, DynamicObject bill) {
        // The message text comes from getCheckBillDataTips, which subclasses can override. Any
        // replacement must keep exactly one %s, for the row number.
        if (bill == null) {
            String description = this.getCheckBillDataTips();
            this.getView().showErrorNotification(String.format(description, rowNo));
            return false;
        }
        return true;
    }

    /**
     * The default label is "源单/目标单". It is built into the resource text, so "%s" still stays the
     * placeholder for the row number.
     */
    protected String getCheckBillDataTips() {
        return ResManager.loadKDString("第%s行，“" + "源单/目标单" + "”未录入。",
                "BaseLayoutConfigEdit_2", BOS_BOTP_FORMPLUGIN, new Object[]{});
    }

    private boolean checkLayoutData(int rowNo, DynamicObjectCollection pclayout,
                                    DynamicObjectCollection mobilelayout) {
        // A row passes if at least one of the two layout collections has an entry. It fails only
        // when both are null or empty.
        if (CollectionUtils.isEmpty(pclayout) && CollectionUtils.isEmpty(mobilelayout)) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("第%s行，“PC端布局”或“移动端布局”未录入。",
                    "BaseLayoutConfigEdit_3", BOS_BOTP_FORMPLUGIN, new Object[]{}), rowNo));
            return false;
        }
        return true;
    }


    /**
     * Sets each listed field to null in the given row through the model, so each clear raises its
     * own property change.
     */
    private void clearRowFieldValue(int rowIndex, String[] fieldArray) {
        for (String fieldKey : fieldArray) {
            this.getModel().setValue(fieldKey, null, rowIndex);
        }
    }

}
