/*
 * Copies what the user has entered on the conversion-rule designer form into a ConvertRuleElement,
 * reading from the form's data model and from its filter grid control. getRule is the entry point.
 * It always fills the base info. Only when both the source and target entity numbers are set does
 * it rebuild each policy in turn: link, bill type, field map, attachment panel, group-by, filter,
 * business rules, plugins and options. Most list policies are cleared and then refilled from entry
 * rows, so calling it again replaces those lists instead of appending to them. The view, designer
 * plugin and ext-control domain are passed in once by the constructor and shared by every method.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.extcontrol.domain.ExtControlLockDomain;
import kd.bos.designer.botp.extcontrol.helper.ShowFormHelper;
import kd.bos.entity.botp.AttachmentPanelMapItem;
import kd.bos.entity.botp.AttachmentPanelMapPolicy;
import kd.bos.entity.botp.BillTypeMapItem;
import kd.bos.entity.botp.BillTypeMapPolicy;
import kd.bos.entity.botp.BizRulePolicy;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldMapPolicy;
import kd.bos.entity.botp.FieldSumType;
import kd.bos.entity.botp.FilterPolicy;
import kd.bos.entity.botp.GroupByMode;
import kd.bos.entity.botp.GroupByPolicy;
import kd.bos.entity.botp.LinkEntityPolicy;
import kd.bos.entity.botp.LinkRecordType;
import kd.bos.entity.botp.PlugInPolicy;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterGrid;

/**
 * Package-private helper that holds no rule state of its own. Each call reads the current form
 * values again, so results always reflect what is on the form at call time.
 */
class GetRuleHelper {
	private IFormView view;
	private ConvertRuleEdit plugin;
	
	/**
	 * Receives the finished rule at the end of getRule so it can add its ext-control data.
	 */
	private ExtControlLockDomain extControlDomain;

	public GetRuleHelper(IFormView view, ConvertRuleEdit plugin,ExtControlLockDomain extControlDomain) {// 从view中取得界面上控件和模型的信息
		this.view = view;
		this.plugin = plugin;
		this.extControlDomain = extControlDomain;
	}

	private IFormView getView() {// 主要用来获取modelForm上的控件对象
		return this.view;
	}

	private IDataModel getModel() {// 主要用来获取modelForm上的界面属性
		return this.view.getModel();
	}

	/**
	 * Fills the given rule in place and returns that same instance. It does not create a new one.
	 */
	public ConvertRuleElement getRule(ConvertRuleElement rule) {
		// The returned data entity is not used. Only the call is made.
		this.getModel().getDataEntity(true);

		this.getBaseInfo(rule);
		// When either entity number is blank, only the base info is refreshed, and every policy
		// keeps whatever it held before.
		if ((!StringUtils.isBlank(rule.getSourceEntityNumber())) && (!StringUtils.isBlank(rule.getTargetEntityNumber()))) {
			this.getLinkEntryPolicy(rule);
			this.getBillTypeMapPolicy(rule);
			this.getFieldMapPolicy(rule);
			this.getAttachmentPanelMapPolicy(rule);
			this.getGroupByPolicy(rule);
			this.getFilterPolicy(rule);
			this.getBizRulePolicy(rule);
			this.getPluginPolicy(rule);
			this.getOptionPolicy(rule);

			// Runs after all policies are filled, so the ext-control data is applied to the
			// completed rule. The ShowFormHelper call then hides the ext close flex panel on the
			// plugin's form.
			this.extControlDomain.setExtControlDataToConvertRule(plugin, rule);
			ShowFormHelper showFormHelper = new ShowFormHelper(plugin);
			showFormHelper.unshowExtCloseFlex(true);
			return rule;

		} else {
			return rule;
		}
	}

	private void getBaseInfo(ConvertRuleElement rule) {
		RequestContext.get().getLang().toString();
		if (rule.getName() == null) {
			rule.setName(new LocaleString());
		}
		// putAll merges the form's multilingual name into the existing LocaleString. Languages
		// that are absent from the form value keep their old text.
		rule.getName().putAll((OrmLocaleValue) this.getModel().getValue("fmulilangname"));

		rule.setDefRule((Boolean) this.getModel().getValue("fdefault"));
		rule.setEnabled((Boolean) this.getModel().getValue("fenabled"));
		rule.setVisibled((Boolean) this.getModel().getValue("fvisibled"));
		rule.setVisibledCtrl((Boolean) this.getModel().getValue("fvisibledctrl"));
		// 绘制过滤相关
		rule.setDrawVisibled((Boolean) this.getModel().getValue("fdrawvisibled"));

		// Parsed from the value's text, so "true" in any letter case gives true and any other text
		// gives false. A null value would fail on toString.
		rule.setAutoSave(Boolean.parseBoolean(this.getModel().getValue("fautosave").toString()));
		
		
		// 是否是下推
		rule.setBillPush((Boolean) this.getModel().getValue("fbillpush"));

		// A blank run-condition JSON clears the condition to null. Otherwise the JSON is
		// deserialized into a new CRCondition that replaces the old one.
		String runConditionJson = (String) this.getModel().getValue("fruncondition");
		if (StringUtils.isBlank(runConditionJson)) {
			rule.setRunCondition(null);
		} else {
			CRCondition condition = SerializationUtils.fromJsonString(runConditionJson, CRCondition.class);
			rule.setRunCondition(condition);
		}

	}

	private void getLinkEntryPolicy(ConvertRuleElement rule) {// 获得并且设置（含赋值运算，将view中控件存放的信息映射到一个对象当中，方便以后进行其他操作）关联分录信息LinkEntityPolicy到当前转单规则实例当中

		String targetLinkEntry = (String) this.getModel().getValue("ftargetentrykey");
		String targetLinkSubEntry = (String) this.getModel().getValue("ftargetsubentrykey");
		String sourceLinkEntry = (String) this.getModel().getValue("fsourceentrykey");
		String sourceLinkSubEntry = (String) this.getModel().getValue("fsourcesubentrykey");
		// Layout keys are copied as they are, blanks and nulls included.
		String sourceLayout = (String) this.getModel().getValue("fsourcelayout");
		String mobSourceLayout = (String) this.getModel().getValue("fmobsourcelayout");
		String targetLayout = (String) this.getModel().getValue("ftargetlayout");
		String mobTargetLayout = (String) this.getModel().getValue("fmobtargetlayout");
		// Unboxed to a primitive, so the flinkrecord field must not be null here.
		boolean linkRecord = (Boolean) this.getModel().getValue("flinkrecord");
		LinkEntityPolicy policy = rule.getLinkEntityPolicy();
		policy.setTargetEntryKey(targetLinkEntry);
		policy.setTargetSubEntryKey(targetLinkSubEntry);
		policy.setSourceEntryKey(sourceLinkEntry);
		policy.setSourceSubEntryKey(sourceLinkSubEntry);
		policy.setSourceLayout(sourceLayout);
		policy.setMobSourceLayout(mobSourceLayout);
		policy.setTargetLayout(targetLayout);
		policy.setMobTargetLayout(mobTargetLayout);

		if (linkRecord) {
			policy.setLinkRecordType(LinkRecordType.Link);// Link---记录关联关系
		} else {
			policy.setLinkRecordType(LinkRecordType.OnlyCopy);// OnlyCopy---不记录关联关系
		}
	}

	public void getBillTypeMapPolicy(ConvertRuleElement rule) {// 获取rule中单据类型映射入参规则（BillTypeMapPolicy）
		BillTypeMapPolicy policy = rule.getBillTypeMapPolicy();
		// Cleared first so that repeated saves do not duplicate items.
		policy.getItems().clear();
		// 获取目标实体中多维表格控件（billTypeMapPolicy）
		DynamicObjectCollection rows = this.getModel().getEntryEntity("billtypemappolicy");
		// Sequence numbers follow row order from 1 with no gaps, because no row is skipped. For
		// example, the third row gets seq 3.
		int seq = 1;
		for (DynamicObject row : rows) {// 将目标实体中的单据类型映射信息集全部存入转单规则的单据映射策略实例中
			BillTypeMapItem mapItem = new BillTypeMapItem();
			mapItem.setId(row.getString("billtypemapitemid"));
			mapItem.setSeq(seq);

			String sourceType = row.getString("sourcebilltype");
			// Source type is matched case-insensitively. "all" becomes All and "others" becomes
			// Others, both with id 0. Any other non-blank text must be numeric: "1001" becomes
			// Spec with id 1001, and non-numeric text throws NumberFormatException. A blank value
			// becomes Spec with id 0.
			if (StringUtils.equalsIgnoreCase(sourceType, "All")) {
				mapItem.setSourceType("All");
				mapItem.setSourceBillTypeId(0L);
			} else if (StringUtils.equalsIgnoreCase(sourceType, "Others")) {
				mapItem.setSourceType("Others");
				mapItem.setSourceBillTypeId(0L);
			} else if (StringUtils.isNotBlank(sourceType)) {
				mapItem.setSourceType("Spec");
				mapItem.setSourceBillTypeId(Long.parseLong(sourceType));
			} else {
				mapItem.setSourceType("Spec");
				mapItem.setSourceBillTypeId(0L);
			}

			String pushType = row.getString("pushtype");
			String targetBillTypeId = row.getString("targetbilltype");

			mapItem.setPushType(pushType);

			// The target bill type id is kept only when pushType is Spec or NoSpec, in any case.
			// Every other push type, or a blank target, stores 0.
			if (StringUtils.isBlank(targetBillTypeId)) {
				mapItem.setTargetBillTypeId(0L);
			} else {
				if ((StringUtils.equalsIgnoreCase(pushType, "Spec")) || (StringUtils.equalsIgnoreCase(pushType, "NoSpec"))) {
					mapItem.setTargetBillTypeId(Long.parseLong(targetBillTypeId));
				} else {
					mapItem.setTargetBillTypeId(0L);
				}
			}

			policy.getItems().add(mapItem);
			seq++;
		}
	}

	//获取rule中附件面板映射入参规则（AttachmentPanelMapPolicy）
	public void getAttachmentPanelMapPolicy(ConvertRuleElement rule) {
		// Same clear-and-refill pattern as the bill type map. Panel keys and the merge type are
		// copied as raw strings and are not checked here.
		AttachmentPanelMapPolicy policy = rule.getAttachmentPanelMapPolicy();
		policy.getItems().clear();
		//获取目标实体中多维表格控件（attachmentPanelMapPolicy）
		DynamicObjectCollection rows = this.getModel().getEntryEntity("attachmentpanelmappolicy");
		int seq = 1;
		
		//将目标实体中的附件面板映射信息集全部存入转单规则的附件面板映射策略实例中
		for (DynamicObject row : rows) {
			AttachmentPanelMapItem mapItem = new AttachmentPanelMapItem();
			mapItem.setId(row.getString("attachmentpanelmapitemid"));
			mapItem.setSeq(seq);

			// 源附件面板 sourceattachmentpanel
			String sourceAttachmentPanel = row.getString("sourceattachmentpanel");
			mapItem.setSourceAttachmentPanel(sourceAttachmentPanel);
			// 目标附件面板 targetattachmentpanel
			String targetAttachmentPanel = row.getString("targetattachmentpanel");
			mapItem.setTargetAttachmentPanel(targetAttachmentPanel);
			//附件合并方式 attachmentmergetype
			String attachmentPanelMergeType = row.getString("attachmentmergetype");
			mapItem.setAttachmentPanelMergeType(attachmentPanelMergeType);

			policy.getItems().add(mapItem);// 加入
			seq++;
		}
	}

	private void getFieldMapPolicy(ConvertRuleElement rule) {// 获得并且设置字段影射入参信息mapPolicy到当前转单规则实例当中
		FieldMapPolicy policy = rule.getFieldMapPolicy();
		// Unlike the bill type and attachment maps, field map items get no sequence number. List
		// order alone keeps the row order.
		policy.getFieldMaps().clear();
		//获得目标实体的字段映射多维表格控件fieldmappolicy
		DynamicObjectCollection rows = this.getModel().getEntryEntity("fieldmappolicy");
		for (DynamicObject row : rows) {
			FieldMapItem item = new FieldMapItem();
			String targetFieldKey = row.getString("ftargetfield");//查询每列记录的目标主键列ftargetfield，查看是否为空
			// Rows without a target field are dropped entirely, even if other columns are filled.
			if (StringUtils.isBlank(targetFieldKey)) {
				continue;//为空则继续下次for循环
			}
			item.setTargetFieldKey(targetFieldKey);// 设置为item实例的target字段

			String convertTypeFldValue = row.getString("fconverttype");//得到每列记录的转换类型，并根据该类型生成新的转换类型值convertType
			// A blank convert type defaults to SourceField. Non-numeric text throws
			// NumberFormatException.
			int convertType = StringUtils.isBlank(convertTypeFldValue) ? FieldConvertType.SourceField.getValue()
					: Integer.parseInt(convertTypeFldValue);
			String sourceFieldKey = row.getString("fsourcefield");//获取fsourcefield
			// The single formula column is read differently by type: as a CRFormula for Formula,
			// as CRValByConditions for ByCondition, and as a CRFormula stored as the constant for
			// CONSTANT.
			String formula = row.getString("ffieldformula");//取得表格中的转换公式列
			// A convert type value that matches none of these branches leaves the item's convert
			// type unset, but the item is still added below.
			if (FieldConvertType.SourceField.getValue() == convertType) {
				item.setFieldConvertType(FieldConvertType.SourceField);
				item.setSourceFieldKey(sourceFieldKey);

			} else if (FieldConvertType.Formula.getValue() == convertType) {// 公式转换类型
				item.setFieldConvertType(FieldConvertType.Formula);

				if (StringUtils.isNotBlank(formula)) {
					CRFormula crFormula = SerializationUtils.fromJsonString(formula, CRFormula.class);
					item.setFormula(crFormula);

				}

			} else if (FieldConvertType.ByCondition.getValue() == convertType) {//条件赋值类型
				item.setFieldConvertType(FieldConvertType.ByCondition);
				if (StringUtils.isNotBlank(formula)) {
					CRValByConditions valByConditions = SerializationUtils.fromJsonString(formula,
							CRValByConditions.class);
					item.setValByConditions(valByConditions);
				}

			} else if (FieldConvertType.CONSTANT.getValue() == convertType) {
				item.setFieldConvertType(FieldConvertType.CONSTANT);
				if (StringUtils.isNotBlank(formula)) {
					CRFormula constant = SerializationUtils.fromJsonString(formula, CRFormula.class);
					item.setConstant(constant);

				}
			}
			String sumTypeFldValue = row.getString("fsumtype");
			// A blank sum type defaults to First, and the numeric value is then mapped back to the
			// enum through valueOf.
			int sumType = StringUtils.isBlank(sumTypeFldValue) ? FieldSumType.First.getValue()//取得fsumtype列
					: Integer.parseInt(sumTypeFldValue);
			item.setFieldSumType(FieldSumType.valueOf(sumType));
			item.setDrawFilter(row.getBoolean("fdrawfilter"));
			item.setDrawAgainFilter(row.getBoolean("fdrawagainfilter"));

			policy.getFieldMaps().add(item);//最后将生成的映射项加入字段映射集合当中
		}
	}

	private void getGroupByPolicy(ConvertRuleElement rule) {// 获得并且设置单据分组参数GroupByPolicy到当前转单规则实例当中
		this.getModel();
		GroupByPolicy policy = rule.getGroupByPolicy();

		// The combo value is stored as text and parsed here. A null or non-numeric value throws
		// NumberFormatException.
		int billGroupByMode = Integer.parseInt((String) this.getModel().getValue("g_billcombo"));//获得源单分组模式(g_billcombo)
		policy.setGroupByMode(GroupByMode.valueOf(billGroupByMode));

		// 第二级分组模式
		int entryGroupByMode = Integer.parseInt((String) this.getModel().getValue("g_entrycombo"));//获得分录分组模式(g_entrycombo)
		policy.setGroupByMode2(GroupByMode.valueOf(entryGroupByMode));

		int subEntryGroupByMode = Integer.parseInt((String) this.getModel().getValue("g_subentrycombo"));
		policy.setGroupByMode3(GroupByMode.valueOf(subEntryGroupByMode));

		// Each group-by field is the list of keys from one entry's rows, joined with commas.
		String groupByField = this.getGroupByField("g_billentry", "g_billentrykey");//源单分组字段(g_billentry实体,行中的g_billentrykey字段)
		String groupByField2 = this.getGroupByField("g_entry", "g_entrykey");
		String groupByField3 = this.getGroupByField("g_subentry", "g_subentrykey");
		policy.setGroupByField(groupByField);
		policy.setGroupByField2(groupByField2);
		policy.setGroupByField3(groupByField3);
	}

	/**
	 * Reads the key column of every row of the named entry in row order and joins the values with
	 * commas. For example, rows holding "billno" and "org" give "billno,org".
	 */
	public String getGroupByField(String entryKey, String key) {
		List<String> list = new ArrayList(10);
		int count = this.getModel().getEntryRowCount(entryKey);//页面上取得这些控件的属性值
		for (int i = 0; i < count; i++) {
			String fieldKey = (String) this.getModel().getValue(key, i);
			list.add(fieldKey);
		}

		return StringUtils.join(list.toArray(), ",");
	}

	private void getFilterPolicy(ConvertRuleElement rule) {
		// 把页面上面的过滤控件的信息进行获取，并且设置到rule当中

		FilterPolicy filterPolicy = rule.getFilterPolicy();

		// Created when missing so that the filter condition and description set below always have
		// a target object.
		if (filterPolicy.getCondition() == null) {
			filterPolicy.setCondition(new CRCondition());
		}

		FilterGrid filterGrid = (FilterGrid) this.getView().getControl("filtergrid");
		FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
		// The simple filter condition comes from the grid control's state, not from the data
		// model.
		filterPolicy.getCondition().setFilterCondition(filterGridState.getFilterCondition());

		// The description is written only for the current request language. Texts stored for other
		// languages are left unchanged.
		String localeId = RequestContext.get().getLang().toString();

		if (filterPolicy.getCondition().getDescription() == null) {// 过滤条件的描述为空时先初始化
			filterPolicy.getCondition().setDescription(new LocaleString());
		}
		filterPolicy.getCondition().getDescription()
				.setItem(localeId, ((OrmLocaleValue) this.getModel().getValue("filterdesc")).getLocaleValue());

		// When advanced filtering is off, only the flag is cleared. The existing condition list is
		// not touched in that branch.
		boolean isEnable = (Boolean) this.getView().getModel().getValue("advanced_conditions");// 是否启用高级过滤条件

		//有高级过滤条件的数据
		if (isEnable) {// 如果启用高级过滤条件，则把整个条件添加进去,否则advCondition为false
			filterPolicy.setAdvCondition(true);
			// 处理高级过滤条件方式
			this.getAdvFilterPolicy(filterPolicy, localeId);
		} else {
			filterPolicy.setAdvCondition(false);
		}
	}

	private void getAdvFilterPolicy(FilterPolicy filterPolicy, String localeId) {
		// 获取启用的高级过滤条件的内容，并把其加入到filterpolicy的conditionlist中
		CRCondition condition = null;
		// Cleared first so that the list mirrors the advanced-filter rows exactly.
		filterPolicy.getConditionList().clear();// 先清空条件列表
		int rowCount = this.getModel().getEntryRowCount("adv_filter");// 获取高级过滤条件分录的行数
		for (int row = 0; row < rowCount; row++) {// 遍历高级过滤条件分录的各行获取信息
			condition = null;// 先进行一次初始化
			String runConditionJson = (String) this.getModel().getValue("advfilterjson", row);
			// Blank rows are skipped, but seq is still row + 1. Sequence numbers therefore follow
			// row position and can have gaps: if row 2 is blank, row 3 keeps seq 3.
			if (!StringUtils.isBlank(runConditionJson)) {
				// 数据非空条件下，取出高级过滤条件下的控件的json序列化数据，获取json数据中的CRCondition的实例类，然后在对该实例类进行设置
				condition = SerializationUtils.fromJsonString(runConditionJson, CRCondition.class);
				condition.setEnabled((Boolean) this.getModel().getValue("advfilterenable", row));// 获取高级过滤条件控件上面的ui中的是否启用信息
				condition.setSeq(row + 1); // 按当前行号重设序号
				condition.setId((String) this.getModel().getValue("ft_id", row));// 获取高级过滤条件实例的id——ft_id，非ui上面的id
				// 设置控件上存的destription到conditon控件中
				condition.getDescription().setItem(localeId,
						((OrmLocaleValue) this.getModel().getValue("advfilterdesc", row)).getLocaleValue());

				// 设置的高级过滤类
				filterPolicy.getConditionList().add(condition);
			}
		}
	}

	/**
	 * Rebuilds the business-rule actions from the bizrulepolicy rows. Each non-blank JSON cell
	 * becomes a CRBizRuleElement whose seq is its row position plus 1 and whose enabled flag comes
	 * from the row's checkbox. Blank rows leave gaps in the sequence.
	 */
	private void getBizRulePolicy(ConvertRuleElement rule) {
		// 获取页面上的业务规则策略信息，并在转单规则中进行更新
		int row = 0;
		String entityKey = "bizrulepolicy";
		String bizruleKey = "br_bizruleitem";
		String enabledCtrl = "br_enabled";
		int rowCount = this.getModel().getEntryRowCount(entityKey);
		BizRulePolicy policy = rule.getBizRulePolicy();

		policy.getActions().clear();
		for (row = 0; row < rowCount; row++) {
			String bizRuleJson = (String) this.getModel().getValue(bizruleKey, row);
			if (!StringUtils.isBlank(bizRuleJson)) {
				CRBizRuleElement bizRule = SerializationUtils.fromJsonString(bizRuleJson,
						CRBizRuleElement.class);
				bizRule.setSeq(row + 1);
				bizRule.setEnabled((Boolean) this.getModel().getValue(enabledCtrl, row));
				policy.getActions().add(bizRule);
			}
		}
	}

	/**
	 * Same pattern as the business rules. Each non-blank plugin JSON row becomes a CRPlugin with
	 * seq set to row + 1 and the enabled flag taken from its row, and blank rows are skipped.
	 */
	private void getPluginPolicy(ConvertRuleElement rule) {
		// 得到业务操作控件中插件信息，并且存放在转单规则的plugPolicy中
		int row = 0;
		String entityKey = "pluginpolicy";
		String pluginKey = "f_pl_plugin";
		String enabledCtrl = "f_pl_enabled";
		int rowCount = this.getModel().getEntryRowCount(entityKey);
		PlugInPolicy policy = rule.getPlugInPolicy();

		policy.getPlugins().clear();
		for (row = 0; row < rowCount; row++) {
			String crplugJson = (String) this.getModel().getValue(pluginKey, row);
			if (!StringUtils.isBlank(crplugJson)) {
				CRPlugin crPlugin = SerializationUtils.fromJsonString(crplugJson, CRPlugin.class);
				crPlugin.setSeq(row + 1);
				crPlugin.setEnabled((Boolean) this.getModel().getValue(enabledCtrl, row));
				policy.getPlugins().add(crPlugin);
			}
		}
	}

	private void getOptionPolicy(ConvertRuleElement rule) {
		// 页面上存在选项字段时，从页面取得选项参数并设置到OptionPolicy中
		if (this.getModel().getProperty("pushmutex") != null) {
			rule.getOptionPolicy().setPushMutex((Boolean) this.getModel().getValue("pushmutex"));
			rule.getOptionPolicy().setPushOneTime((Boolean) this.getModel().getValue("pushonetime"));
			rule.getOptionPolicy().setCheckBaseEnable((Boolean) this.getModel().getValue("checkbaseenable"));
			rule.getOptionPolicy().setMulComboBaseEnableStr((String) this.getModel().getValue("mulcombobaseenable"));
			rule.getOptionPolicy().setCreateReport((Boolean) this.getModel().getValue("createreport"));
			rule.getOptionPolicy().setReportStartTime((Date) this.getModel().getValue("reportstarttime"));
			rule.getOptionPolicy().setReportEndTime((Date) this.getModel().getValue("reportendtime"));
			rule.getOptionPolicy().setConvertSnapshot((Boolean) this.getModel().getValue("convertsnapshot"));
			rule.getOptionPolicy().setWithoutTrim((Boolean) this.getModel().getValue("withouttrim"));
		}
	}

	/**
	 * Builds the set of target keys that can be linked: the target entity number, the link entry
	 * if it is set, and the link sub-entry only when the entry was added. For example, entity "A",
	 * entry "e1" and sub-entry "s1" give {A, e1, s1}. A blank entry gives {A} even when a
	 * sub-entry is set.
	 */
	public HashSet<String> getTargetLinkEntitys() {
		// 获得实例选择出所有的目标关联实体
		HashSet<String> linkEntitys = new HashSet<String>();
		String entityNumber = plugin.getRuleFormHelper().getTargetEntityNumber();
		linkEntitys.add(entityNumber);
		String linkEntry = (String) this.getModel().getValue("ftargetentrykey");
		String linkSubEntry = (String) this.getModel().getValue("ftargetsubentrykey");

		// The contains check means that an entry equal to the entity number adds nothing, and its
		// sub-entry is then skipped as well.
		if ((StringUtils.isNotBlank(linkEntry)) && (!linkEntitys.contains(linkEntry))) {
			linkEntitys.add(linkEntry);
			if ((StringUtils.isNotBlank(linkSubEntry)) && (!linkEntitys.contains(linkSubEntry))) {
				linkEntitys.add(linkSubEntry);
			}
		}
		return linkEntitys;
	}

	/**
	 * Mirror of getTargetLinkEntitys for the source side, reading the source entity number and the
	 * source entry keys under the same nesting rule.
	 */
	public HashSet<String> getSourceLinkEntitys() {
		// 获得实例选择出所有的源关联实体
		HashSet<String> linkEntitys = new HashSet<String>();
		String entityNumber = plugin.getRuleFormHelper().getSourceEntityNumber();
		linkEntitys.add(entityNumber);
		String linkEntry = (String) this.getModel().getValue("fsourceentrykey");
		String linkSubEntry = (String) this.getModel().getValue("fsourcesubentrykey");

		if ((StringUtils.isNotBlank(linkEntry)) && (!linkEntitys.contains(linkEntry))) {
			linkEntitys.add(linkEntry);
			if ((StringUtils.isNotBlank(linkSubEntry)) && (!linkEntitys.contains(linkSubEntry))) {
				linkEntitys.add(linkSubEntry);
			}
		}
		return linkEntitys;
	}
}
