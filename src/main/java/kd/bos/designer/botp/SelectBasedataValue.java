/*
 * Opens a base-data selection list (F7) so a user can pick a value for a property. The three
 * showF7List overloads narrow from property to entity number to entity type. The last one builds
 * the list parameters, limits rows to status C and to enabled rows where those fields exist, and
 * copies a preselected row and an org function id from the calling view's custom parameters. It
 * then shows the list with the caller's close callback.
 */
package kd.bos.designer.botp;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

final class SelectBasedataValue {
	/**
	 * Returns a new instance on every call; the class keeps no instance state.
	 */
	public static SelectBasedataValue get() {
		return new SelectBasedataValue();
	}

	private static final Log logger = LogFactory.getLog(SelectBasedataValue.class);

	protected void showF7List(BasedataProp bdProp, IFormView view, CloseCallBack closeCallBack) {
		// 根据所选单据的基础资料字段存在的基础资料实体标识，打开基础资料的F7列表
		Objects.requireNonNull(bdProp);
		// On either failed check the method shows a tip and returns, so no list opens and the
		// close callback is never invoked.
		if (bdProp.getBaseEntityId() == null) {
			view.showTipNotification(
					ResManager.loadKDString("请先选择多类别基础资料类型。", "SelectBasedataValue_0", "bos-botp-formplugin", new Object[0]));
			return;
		}
		// 判断当前基础资料的动态表单有没有设计过列表
		if (FormMetadataCache.getListFormConfig(bdProp.getBaseEntityId()) == null) {
			view.showTipNotification(
					ResManager.loadKDString("当前基础资料未设计F7列表。", "SelectBasedataValue_1", "bos-botp-formplugin", new Object[0]));
			return;
		}
		showF7List(bdProp.getBaseEntityId(), view, closeCallBack);
	}

	protected void showF7List(String bdEntityNumber, IFormView view, CloseCallBack closeCallBack) {
		// The cast assumes the number names a base-data entity; any other entity type throws
		// ClassCastException.
		BasedataEntityType bdType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(bdEntityNumber);
		showF7List(bdType, view, closeCallBack);
	}

	protected void showF7List(BasedataEntityType bdType, IFormView view, CloseCallBack closeCallBack) {
		ListShowParameter para = null;
		para = ShowFormHelper.createShowListForm(bdType.getName(), false);
		if (para == null) {
			// 未能创建列表参数时不打开
			return;
		}
		para.setCloseCallBack(closeCallBack);
		QFilter filter = null;
		// getBillStatus returns the name of the status field, not a value; blank means the entity
		// has no status filter.
		if (StringUtils.isNotBlank(bdType.getBillStatus())) {
			filter = new QFilter(bdType.getBillStatus(), "=", BillStatus.C);
		}
		// An entity with both a status field and "enable" ends up with one filter: status = C and
		// enable = 1.
		if (bdType.getProperties().containsKey("enable")) {
			QFilter forbidFilter = new QFilter("enable", "=", "1");
			if (filter == null) {
				filter = forbidFilter;
			} else {
				filter.and(forbidFilter);
			}
		}
		if (filter != null) {
			para.getListFilterParameter().getQFilters().add(filter);
		}
		// Both helpers catch and log every exception, so a malformed custom parameter never stops
		// the list from opening.
		trySetSelectRow(view, para);
		trySetInitOrgFuncId(view, para);
		view.showForm(para);
	}

	private void trySetInitOrgFuncId(IFormView view, ListShowParameter para) {
		try {
			Object initOrgFuncId = view.getFormShowParameter().getCustomParams()
					.get("initOrgFuncId");
			if (StringUtils.isBlank(initOrgFuncId)) {
				return;
			}
			para.setCustomParam("initOrgFuncId", initOrgFuncId);
		} catch (Exception e) {
			logger.warn("trySetInitOrgFuncId eror is " + e);
		}
	}

	private void trySetSelectRow(IFormView view, ListShowParameter para) {
		try {
			Object formula = view.getFormShowParameter().getCustomParams()
					.get("CONSTANT_CRFORMULA_JSON");
			if (StringUtils.isBlank(formula)) {
				return;
			}
			// The caller passes a serialized CRFormula; its expression becomes the list's
			// preselected row only when it is not blank.
			CRFormula crFormula = SerializationUtils.fromJsonString(String.valueOf(formula), CRFormula.class);
			if (StringUtils.isNotBlank(crFormula.getExpression())) {
				para.setSelectedRow(crFormula.getExpression());
			}
		} catch (Exception e) {
			logger.warn("trySetSelectRow eror is " + e);
		}
	}
}
