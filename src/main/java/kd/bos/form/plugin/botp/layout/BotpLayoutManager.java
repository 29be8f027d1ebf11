/*
 * Turns the target-bill options shown during a push or draw conversion into one option per
 * configured layout, using a JSON layout configuration stored in the source bill's parameters.
 * convertLayoutComboItemList loads that configuration through queryLayoutConfig and keys it by
 * "option&toFormId" in groupLayoutConfigMapping. For each option it asks replaceLayoutName for the
 * configured layouts whose numbers appear in the layout list read from the metadata tables, and
 * that list is memoised as JSON in the page cache when one is given. Option values take the form
 * "formId&layoutId", so getEntityNumberFromItemValue recovers the form part for default selection
 * and change detection. resetMobileLayout separately relabels bill and base layout rows as their
 * mobile counterparts.
 */
package kd.bos.form.plugin.botp.layout;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 转布局的公共类
 * ：封装通用优化代码
 */
public class BotpLayoutManager {

	/**
	 * Written to only by queryLayoutConfig, when loading or parsing the bill parameter throws.
	 */
	private static Log log = LogFactory.getLog(BotpLayoutManager.class);

	private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";

	/**
	 * 单据的下推的引入布局配置项
	 */
	public static final String BILLPARAMETER_PUSH_DRAW_LAYOUTCONFIG = "pushdrawlayoutconfigdata";

	/**
	 * Joins the parts of mapping keys ("push&toForm") and of option values ("toForm&layoutId"). It
	 * is also passed to String.split as a regex, where "&" matches itself literally.
	 */
	public static final String SYMBOL_LAYOUTCOMBOITEM = "&";
	private static final String GROPUP_BILLF7 = "billF7:%s:%s";
	/**
	 * Page-cache key for the JSON list of PC layout numbers of one bill, e.g. bill "a" gives
	 * "pcLayoutF7:a"; the mobile key below has the same shape with its own prefix.
	 */
	private static final String CACHEKEY_PCLAYOUTF7 = "pcLayoutF7:%s";
	private static final String CACHEKEY_MOBILELAYOUTF7 = "mobileLayoutF7:%s";

	/**
	 * Columns of a layout list row that resetMobileLayout reads and then overwrites.
	 */
	private static final String FIELD_NUMBER = "number";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_MODELTYPE = "modeltype";

	/**
	 * 查询布局配置项
	 * @param entityNumber	原始单据标识
	 * @param configDataKey	布局配置项字段标识
	 * @return 布局配置项
	 */
	public List<LayoutConfigItem> queryLayoutConfig(String entityNumber,String configDataKey){
		// Stays empty and is returned when the number is blank, no parameter exists, the value is
		// not a non-blank string, or any step throws.
		List<LayoutConfigItem> layoutConfigItemList = new ArrayList<>();
		try {
			if(StringUtils.isBlank(entityNumber)){
				return layoutConfigItemList;
			}
			//获取单据列表单据参数
			Map<String, Object> billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(entityNumber);
			if(MapUtils.isEmpty(billParameter)) {	//根据单据未找到参数
				return layoutConfigItemList;
			}
			// Expected to be a JSON array of LayoutConfigItem; the instanceof check skips values
			// of any other type.
			Object configData = billParameter.get(configDataKey);
			if(StringUtils.isNotBlank(configData) && configData instanceof String) {
				layoutConfigItemList = SerializationUtils.fromJsonStringToList((String)configData,LayoutConfigItem.class);
			}
		} catch (Exception e) {
			log.error(e);
		}
		return layoutConfigItemList;
	}

	/**
	 * 获取转后布局列表的下拉选项（若布局配置有效和表单标识一致则需要自行封转）
	 * @param isPc	true：pc布局，false：移动布局
	 * 原始单据标识
	 * @see ConvertOpParameter#getEntityNumber()
	 */
	public List<ComboItem> convertLayoutComboItemList(List<ComboItem> comboItemList ,ConvertOpParameter opParameter,boolean isPc,IFormView formView){
		//是否多单联查标识，多单联查时直接返回原下拉选项
		boolean isbillsofplugin = Boolean.parseBoolean((String)formView.getFormShowParameter().getCustomParam("isbillsofplugin"));
		if(isbillsofplugin){
			return comboItemList;
		}
		// Always reads the same parameter key for both push and draw; the operation type is
		// applied later, in matchLayoutConfigItem.
		List<LayoutConfigItem> layoutConfigItemList = queryLayoutConfig(opParameter.getEntityNumber(),BotpLayoutManager.BILLPARAMETER_PUSH_DRAW_LAYOUTCONFIG);
		List<ComboItem> layoutComboItemList = new ArrayList<>();
		if(CollectionUtils.isNotEmpty(layoutConfigItemList)){
			// Built once, so each option below costs a single map lookup.
			Map<String, LayoutConfigItem> billLayoutConfigMapping = groupLayoutConfigMapping(layoutConfigItemList);
			//遍历单据，匹配布局信息并进行替换
			for(ComboItem comboItem : comboItemList){
				//获取布局，对布局的进行匹配以及替换
				List<ComboItem> matchLayoutComboItemList = replaceLayoutName(comboItem.getValue(), billLayoutConfigMapping,opParameter,isPc,formView.getPageCache());
				if(CollectionUtils.isNotEmpty(matchLayoutComboItemList)){
					layoutComboItemList.addAll(matchLayoutComboItemList);
				}else{//没匹配上保持原来的布局
					layoutComboItemList.add(comboItem);
				}
			}
		}
		// Falls back to the input when nothing is configured. Example: options [A, B], with config
		// only for "push&A" and two usable layouts l1 and l2, give [A&l1, A&l2, B].
		return CollectionUtils.isNotEmpty(layoutComboItemList)? layoutComboItemList : comboItemList;
	}

	/**
	 * 返回布局配置的映射，key：'配置类别&目标单据标识'
	 * @param layoutConfigItemList
	 * @return
	 */
	public Map<String, LayoutConfigItem> groupLayoutConfigMapping(List<LayoutConfigItem> layoutConfigItemList) {
		// A later entry with the same option and target form overwrites an earlier one.
		Map<String, LayoutConfigItem> layoutConfigItemMapping = new HashMap<>(layoutConfigItemList.size());
		for(LayoutConfigItem layoutConfigItem : layoutConfigItemList){
			//配置类别&目标单据
			StringBuilder builder = new StringBuilder(layoutConfigItem.getOption());
			layoutConfigItemMapping.put(builder.append(BotpLayoutManager.SYMBOL_LAYOUTCOMBOITEM).append(layoutConfigItem.getToFormId()).toString(), layoutConfigItem);
		}
		return layoutConfigItemMapping;
	}

	/**
	 * 替换布局名称，只保留可用的布局，名称使用配置中的布局名称
	 * @param entityNumber	当前单据
	 * @param billLayoutConfigMapping 布局配置配置项
	 * @param opParameter 操作参数
	 * @param isPc 是否pc布局
	 * @param pageCache
	 * @return
	 */
	public List<ComboItem> replaceLayoutName(String entityNumber, Map<String, LayoutConfigItem> billLayoutConfigMapping,ConvertOpParameter opParameter,boolean isPc, IPageCache pageCache) {
		List<ComboItem> layoutComboItemList = new ArrayList<>();
		// No matching entry yields an empty list, which tells the caller to keep its original
		// option.
		LayoutConfigItem layoutConfigItem = matchLayoutConfigItem(entityNumber, opParameter, billLayoutConfigMapping);
		if (layoutConfigItem == null) {
			return layoutComboItemList;
		}
		// The three arrays are read at the same index, so the numbers and names arrays must be at
		// least as long as the ids array.
		String[] layoutIds = layoutConfigItem.getLayoutIds(isPc);
		String[] layoutNumbers = layoutConfigItem.getLayoutNumbers(isPc);
		String[] layoutNames = layoutConfigItem.getLayoutNames(isPc);

		// Configured layouts whose number is not in the form's current layout list are dropped.
		List<String> usableLayoutNumberList = queryLayoutNumberListFromCache(entityNumber, pageCache, isPc);
		for (int i = 0; i < layoutIds.length; i++) {
			if (usableLayoutNumberList.contains(layoutNumbers[i])) {
				ComboItem layoutItem = new ComboItem();
				// The value becomes "toFormId&layoutId", e.g. "T&1001", and the caption is the
				// configured name under the current language.
				layoutItem.setValue(new StringBuilder(layoutConfigItem.getToFormId()).append(BotpLayoutManager.SYMBOL_LAYOUTCOMBOITEM).append(layoutIds[i]).toString());
				layoutItem.setCaption(new LocaleString(Lang.get().toString(), layoutNames[i]));
				layoutComboItemList.add(layoutItem);
			}
		}
		return layoutComboItemList;
	}

	/**
	 * 获取关联单据标识
	 * @param dataModel 数据模型
	 * @param billFieldKey 关联单据字段标识
	 * @return
	 */
	public String getBillItemValue(IDataModel dataModel, String billFieldKey) {
		// The field value is cast to String and then reduced to its form part.
		String billItemValue = (String) dataModel.getValue(billFieldKey);
		return getEntityNumberFromItemValue(billItemValue);
	}

	/**
	 * 下拉框值是否发生变化，对关联单据的值进行判断
	 * @param e
	 * @return
	 */
	public boolean billItemValueChange(PropertyChangedArgs e) {
		// Only the first entry of the change set is inspected.
		ChangeData changeData = e.getChangeSet()[0];
		Object newValue = changeData.getNewValue();
		Object oldValue = changeData.getOldValue();
		// Compares form parts only, so switching from "A&1" to "A&2" returns false, while "A&1" to
		// "B&1" returns true.
		return !StringUtils.equals(getEntityNumberFromItemValue((String) newValue),
				getEntityNumberFromItemValue((String) oldValue));
	}

	/**
	 * 设置默认值
	 * @param defBillEntityNumber 默认关联单据
	 * @param billItems 下拉选项
	 * @param dataModel 数据模式
	 * @param comboFieldKey 下拉框标识
	 */
	public void setDefaultBill(String defBillEntityNumber, List<ComboItem> billItems, IDataModel dataModel, String comboFieldKey) {
		// The first item whose form part equals the default wins. Values without "&" are compared
		// as they stand.
		for (ComboItem billItem : billItems) {
			String entityNumberOfItemValue = getEntityNumberFromItemValue(billItem.getValue());
			if (StringUtils.equals(defBillEntityNumber, entityNumberOfItemValue)) {
				dataModel.setValue(comboFieldKey, billItem.getValue());
				break;
			}
		}
	}

	/**
	 * 获取关联单据标识：第一个私有分隔符前面的
	 * @param billItemValue 值
	 * @return
	 */
	private String getEntityNumberFromItemValue(String billItemValue){
		// Blank values, null values and values without "&" are returned unchanged; "A&1" gives
		// "A".
		if (StringUtils.isNotBlank(billItemValue) && billItemValue.contains(BotpLayoutManager.SYMBOL_LAYOUTCOMBOITEM)) {
			billItemValue = billItemValue.split(BotpLayoutManager.SYMBOL_LAYOUTCOMBOITEM)[0];
		}
		return billItemValue;
	}

	/**
	 * 布局标识集合，根据是否为移动布局已经缓存进行区分
	 * @param billNumber 原始单据标识
	 * @param pageCache 缓存
	 * @param isPc
	 * @return
	 */
	public List<String> queryLayoutNumberListFromCache(String billNumber, IPageCache pageCache, boolean isPc) {
		return isPc ? queryPcLayoutNumberListFromCache(billNumber, pageCache) : queryMobileLayoutNumberListFromCache(billNumber, pageCache);
	}

	/**
	 * PC端布局标识集合
	 * @param billNumber
	 * @param pageCache
	 * @return
	 */
	private List<String> queryPcLayoutNumberListFromCache(String billNumber, IPageCache pageCache) {
		// Without a page cache, every call queries the database and nothing is stored.
		if(pageCache == null) {  //pageCache为空时直接查询数据库
			return queryPcLayoutNumberListFromDB(billNumber);
		}
		String cacheKey = String.format(CACHEKEY_PCLAYOUTF7, billNumber);
		String layoutNumberListJson = pageCache.get(cacheKey);
		// A blank entry counts as a miss; otherwise the cached list is reused without querying.
		if(StringUtils.isNotBlank(layoutNumberListJson)) {
			return SerializationUtils.fromJsonStringToList(layoutNumberListJson, String.class);
		}
		List<String> layoutNumberList = queryPcLayoutNumberListFromDB(billNumber);
		// Stored so that later calls on the same page skip the query.
		pageCache.put(cacheKey, SerializationUtils.toJsonString(layoutNumberList));
		return layoutNumberList;
	}

	/**
	 * PC端布局标识集合从数据库获取
	 * @param billNumber
	 * @return
	 */
	private List<String> queryPcLayoutNumberListFromDB(String billNumber) {
		// Passes withDefaultLayout true, so the layout whose number equals the entity number is
		// included.
		List<LayoutInfo> pcLayoutInfoList = queryLayoutByFormId(billNumber,true,true);
		List<String> layoutNumberList = new ArrayList<>(pcLayoutInfoList.size());
		for(LayoutInfo layout : pcLayoutInfoList) {
			layoutNumberList.add(layout.getLayoutNumber());
		}
		return layoutNumberList;
	}

	/**
	 * 获得移动单据布局标识
	 * @param billNumber
	 * @param pageCache
	 * @return
	 */
	private List<String> queryMobileLayoutNumberListFromCache(String billNumber, IPageCache pageCache) {
		if(pageCache == null) {  //pageCache为空时直接查询数据库
			return queryMobileLayoutNumberListFromDB(billNumber, pageCache);
		}
		String cacheKey = String.format(CACHEKEY_MOBILELAYOUTF7, billNumber);
		String layoutNumberListJson = pageCache.get(cacheKey);
		if(StringUtils.isNotBlank(layoutNumberListJson)) {
			return SerializationUtils.fromJsonStringToList(layoutNumberListJson, String.class);
		}
		List<String> layoutNumberList = queryMobileLayoutNumberListFromDB(billNumber, pageCache);
		pageCache.put(cacheKey, SerializationUtils.toJsonString(layoutNumberList));
		return layoutNumberList;
	}

	/**
	 * 获得移动单据布局标识集合
	 * @param billNumber
	 * @param pageCache
	 * @return
	 */
	private List<String> queryMobileLayoutNumberListFromDB(String billNumber, IPageCache pageCache) {
		List<LayoutInfo> mobileLayoutInfoList = queryLayoutByFormId(billNumber,true,false);
		List<String> layoutNumberList = new ArrayList<>(mobileLayoutInfoList.size());
		for(LayoutInfo mobileLayout : mobileLayoutInfoList) {
			layoutNumberList.add(mobileLayout.getLayoutNumber());
		}
		return layoutNumberList;
	}

	/**
	 * 匹配布局配置
	 * @param entityNumber 原始单据标识
	 * @param opParameter 自定义参数
	 * @param billLayoutConfigMapping 布局配置映射关系
	 * @return
	 */
	private LayoutConfigItem matchLayoutConfigItem(String entityNumber, ConvertOpParameter opParameter, Map<String, LayoutConfigItem> billLayoutConfigMapping) {
		// Any operation type other than Push is treated as "draw", giving keys such as "draw&A";
		// these strings must match the option values stored in the configuration.
		String opType = opParameter.getOpType() == ConvertOpType.Push ? "push" : "draw";
		StringBuilder builder = new StringBuilder(opType);
		return billLayoutConfigMapping.get(builder.append(BotpLayoutManager.SYMBOL_LAYOUTCOMBOITEM).append(entityNumber).toString());
	}

	/**
	 * 获取布局信息，（pc或移动单据）
	 * @param formId
	 * @param withDefaultLayout
	 * @param isPc
	 * @return
	 */
	private List<LayoutInfo> queryLayoutByFormId(String formId, boolean withDefaultLayout,boolean isPc) {
		List<String> formIdList = new ArrayList<>(1);
		formIdList.add(formId);
		List<LayoutInfo> layoutInfoList = queryLayoutByFormId(formIdList, withDefaultLayout);
		List<LayoutInfo> resultLayoutInfoList = new ArrayList<>();
		for (LayoutInfo layoutInfo : layoutInfoList) {
			String modelType = layoutInfo.getModelType();
			// PC keeps every model type except MobileBillFormModel. Mobile keeps only
			// BillFormModel, BaseFormModel and MobileBillFormModel, so bill and base layouts
			// appear in both lists, while an unlisted type appears only on PC.
			boolean pcModelType = !("MobileBillFormModel".equals(modelType));
			boolean mobileModelType ="BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType) ||
					"MobileBillFormModel".equals(modelType);
			if (isPc && pcModelType) {
				resultLayoutInfoList.add(layoutInfo);
			} else if(!isPc && mobileModelType){
				resultLayoutInfoList.add(layoutInfo);
			}
		}
		return resultLayoutInfoList;
	}

	/**
	 * 获取布局列表
	 * @param formIdList 单据编码集合
	 * @param withDefaultLayout 是否要默认布局 (true:要；false:不要)
	 * @return 布局列表
	 */
	public List<LayoutInfo> queryLayoutByFormId(List<String> formIdList, boolean withDefaultLayout) {
		final List<LayoutInfo> layoutInfoList = new ArrayList<>();
		if (CollectionUtils.isEmpty(formIdList)) {
			return layoutInfoList;
		}
		// Slot 0 feeds the locale placeholder in the join, and the remaining slots follow the
		// order of the placeholders in the in-list.
		SqlParameter[] sqlParams = new SqlParameter[1 + formIdList.size()];
		sqlParams[0] = new SqlParameter(":FLocaleId", Types.VARCHAR, Lang.get().toString());

		// The handler reads these columns by position: id, number, model type, name, entity
		// number.
		StringBuilder sql = new StringBuilder("select t0.fid layoutId,t0.fnumber layoutNumber, t0.fmodeltype, t1.fname, t2.fnumber entityNumber")
				.append("  from t_meta_formdesign t0 ")
				.append("  left join t_meta_formdesign_l t1 on (t0.fid = t1.fid and t1.flocaleid = ?) ")
				.append(withDefaultLayout ? "  left join t_meta_entitydesign t2 on t0.fentityid = t2.fid "
						: "  left join t_meta_entitydesign t2 on (t0.fentityid = t2.fid and t0.fnumber <> t2.fnumber) ")
				.append("  where t0.ftype <> '2' ").append("  and t2.fnumber in ( ");
		for (int i = 0; i < formIdList.size(); i++) {
			sql.append("  ?, ");
			sqlParams[i + 1] = new SqlParameter(":FNumber", Types.VARCHAR, formIdList.get(i));
		}
		// Removes the trailing comma of the last "  ?, " so the list parses; two forms give "?,
		// ?" inside the brackets.
		sql.deleteCharAt(sql.lastIndexOf(","));
		sql.append(" ) ");

		// Appends to the final list captured from the enclosing method; the Boolean result is not
		// used.
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					String layoutId = rs.getString(1);
					String layoutNumber = rs.getString(2);
					String modelType = rs.getString(3);
					String layoutName = rs.getString(4);
					if (StringUtils.isBlank(layoutName)) {// 如布局名称为空，则取布局标识
						layoutName = layoutNumber;
					}
					String entityNumber = rs.getString(5);
					LayoutInfo layoutInfo = new LayoutInfo(layoutId, layoutNumber, layoutName, entityNumber, modelType);
					layoutInfoList.add(layoutInfo);
				}
				return true;
			}
		};
		// Runs against the meta database route.
		DB.query(DBRoute.meta, sql.toString(), sqlParams, action);
		return layoutInfoList;
	}

	/**
	 * 修改移动布局信息
	 */
	public void resetMobileLayout(DynamicObject formMeta){
		// Only rows with bill or base model types are changed; every other row passes through
		// untouched.
		String modelType = formMeta.getString(FIELD_MODELTYPE);
		boolean billOrBaseModelType = ("BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType));
		if(billOrBaseModelType) {
			String formNumber = formMeta.getString(FIELD_NUMBER);
			try {
				// The name is resolved before the number is overwritten, because the lookup needs
				// the original number.
				LocaleString mobileFormName = queryMobileLayoutName(modelType,formNumber, formMeta.getString(FIELD_NAME));
				formMeta.set(FIELD_NUMBER, formNumber + "_mob");
				formMeta.set(FIELD_NAME, mobileFormName.getLocaleValue());
				// The model type column is replaced by a localized display text rather than a
				// model type code.
				formMeta.set(FIELD_MODELTYPE,
						ResManager.loadKDString("移动单据", "BotpLayoutManager_1", BOS_BOTP_FORMPLUGIN,new Object[0]));
			} catch (Exception ignored) { }
		}
	}

	/**
	 * 获取移动布局名称，如果布局名称为空，则获取单据标题
	 * @param formNumber 布局单据编码
	 * @param defaultName 布局默认名称
	 * @return 返回移动单据标题
	 */
	public LocaleString queryMobileLayoutName(String modelType, String formNumber, String defaultName) {
		// Bill and base models look up the caption of form "<number>_mob", so "A" reads "A_mob".
		// Other model types, a missing config, or a blank caption in the current locale fall back
		// to defaultName.
		boolean billOrBaseModelType = ("BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType));
		LocaleString mobileFormName = null;
		if(billOrBaseModelType) {
			String mobileFormNumber = formNumber + "_mob";
			FormConfig mobileFormConfig = FormMetadataCache.getFormConfig(mobileFormNumber);
			mobileFormName = mobileFormConfig != null ? mobileFormConfig.getCaption() : null;
		} 
		return mobileFormName != null && StringUtils.isNotBlank(mobileFormName.getLocaleValue()) ? mobileFormName : new LocaleString(defaultName);
	}

	/**
	 * Radio-button counterpart of the combo replaceLayoutName: it uses the same matching and
	 * usable-layout filter, but builds one card-entry radio per layout, valued "toFormId&layoutId"
	 * and grouped under fieldKey.
	 */
	public List<CardEntryFieldAp> replaceLayoutName(String entityNumber,
	                                                Map<String, LayoutConfigItem> billLayoutConfigMapping, ConvertOpParameter opParameter, boolean isPc,
	                                                String fieldKey, IPageCache pageCache) {
		List<CardEntryFieldAp> cardEntryFieldApList = new ArrayList<>();
		LayoutConfigItem layoutConfigItem = matchLayoutConfigItem(entityNumber, opParameter, billLayoutConfigMapping);
		if (layoutConfigItem == null) {
			return cardEntryFieldApList;
		}
		String[] layoutIds = layoutConfigItem.getLayoutIds(isPc);
		String[] layoutNumbers = layoutConfigItem.getLayoutNumbers(isPc);
		String[] layoutNames = layoutConfigItem.getLayoutNames(isPc);

		List<String> usableLayoutNumberList = queryLayoutNumberListFromCache(entityNumber, pageCache, isPc);
		// 筛选是否布局符合要求的布局
		for (int i = 0; i < layoutIds.length; i++) {
			if (usableLayoutNumberList.contains(layoutNumbers[i])) {
				String radioName = layoutNames[i];
				String radioValue = new StringBuilder(layoutConfigItem.getToFormId()).append(BotpLayoutManager.SYMBOL_LAYOUTCOMBOITEM).append(layoutIds[i]).toString();

				CardEntryFieldAp radioAp = getRadioField(radioValue, radioName, fieldKey);
				cardEntryFieldApList.add(radioAp);
			}
		}
		return cardEntryFieldApList;
	}

	/**
	 * The same id serves as the control id and key and as the field id, key and item, so the
	 * selection reads back as the "form&layout" string. Every radio shares radioGroup and is drawn
	 * 48px high at full width.
	 */
	public CardEntryFieldAp getRadioField(String id, String name, String radioGroup) {
		CardEntryFieldAp fieldAp = new CardEntryFieldAp();
		fieldAp.setId(id);
		fieldAp.setKey(id);
		fieldAp.setName(new LocaleString(name));
		fieldAp.setHeight(new LocaleString("48px"));
		fieldAp.setWidth(new LocaleString("100%"));
		fieldAp.setFireUpdEvt(true);
		fieldAp.setAutoWrap(false);
		RadioField rf = new RadioField();
		rf.setId(id);
		rf.setKey(id);
		rf.setName(new LocaleString(name));
		rf.setItems(id);
		rf.setGroup(radioGroup);
		fieldAp.setField(rf);

		return fieldAp;
	}

	/**
	 * Same rule as setDefaultBill but over radio controls: the first control whose id has a form
	 * part equal to entityNumber is selected.
	 */
	public void setDefaultRadiGroupItem(String entityNumber, List<ControlAp<?>> cardEntryFieldApList, IDataModel dataModel, String comboFieldKey) {
		for (ControlAp<?> cardEntryFieldAp : cardEntryFieldApList) {
			String entityNumberOfItemValue = getEntityNumberFromItemValue(cardEntryFieldAp.getId());
			if (StringUtils.equals(entityNumber, entityNumberOfItemValue)) {
				dataModel.setValue(comboFieldKey, cardEntryFieldAp.getId());
				break;
			}
		}
	}
}
