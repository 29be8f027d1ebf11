/*
 * Configures extension control for a conversion rule's attachment-panel mapping. The target bill
 * number comes from the form's "TargetBill" custom parameter. That number resolves to its entity
 * type, and the runtime form metadata of that entity supplies every attachment panel, which
 * becomes one per-row option. Rows in the "attachmentpanelmappolicy" entry are matched on the
 * "targetattachmentpanel" column and keyed by AttachmentPanelMapItem's targetAttachmentPanel
 * getter. The rule's AttachmentPanelMapPolicy carries the settings.
 */
package kd.bos.designer.botp.extcontrol.model.convert;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.botp.extcontrol.common.PageLockModel;
import kd.bos.designer.botp.extcontrol.model.AbstractEntryExtControlModel;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.AttachmentPanelMapItem;
import kd.bos.entity.botp.AttachmentPanelMapPolicy;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.entity.botp.extcontrol.enums.ExtControlModelEnum;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

public class AttachmentMappingModel extends AbstractEntryExtControlModel {

    @Override
    public ExtControlModelEnum getModelEnum() {
        return ExtControlModelEnum.ATTACHMENT_MAPPING;
    }

    @Override
    public String getTitle() {
        return ResManager.loadKDString("附件面板映射可修改配置", "AttachmentMappingModel_0",
                "bos-botp-formplugin", new Object[0]);
    }

    @Override
    public String getTableColName() {
        return ResManager.loadKDString("目标单附件面板", "AttachmentMappingModel_1",
                "bos-botp-formplugin", new Object[0]);
    }

    @Override
    public String getTabKeyInParentView() {
        // The tab key differs from the entry key "attachmentpanelmappolicy" used for locking,
        // because the grid sits inside this tab page.
        return "tabpageap";
    }

    @Override
    public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
        // Returned empty when no target bill is known, so the caller gets an option list with no
        // rows rather than an error.
        ExtControlParam extControlParam = new ExtControlParam();
        Optional<MainEntityType> mainType = getTgtMainType(formShowParameter);
        if (!mainType.isPresent()) {
            return extControlParam;
        }
        // The entity type's name is used as the form number for the metadata lookup.
        List<ControlAp<?>> attachmentPanels = getAttachmentPanels(mainType.get().getName());
        for (ControlAp<?> attachmentPanel : attachmentPanels) {
            // The panel key becomes the param key and is later matched against entry rows. The
            // label is the panel name in the current locale.
            extControlParam
                    .addParam(new ExtControlParam.Param(attachmentPanel.getKey(), attachmentPanel.getName().getLocaleValue()));
        }
        return extControlParam;
    }

    private Optional<MainEntityType> getTgtMainType(FormShowParameter formShowParameter) {
        // The cast throws ClassCastException if "TargetBill" holds a non-String value.
        String tgtEntityNumber = (String) formShowParameter.getCustomParam("TargetBill");
        if (StringUtils.isBlank(tgtEntityNumber)) {
            return Optional.empty();
        }
        // A null result from the metadata cache becomes an empty Optional instead of a
        // NullPointerException further on.
        return Optional.ofNullable(EntityMetadataCache.getDataEntityType(tgtEntityNumber));
    }

    private List<ControlAp<?>> getAttachmentPanels(String formId) {
        // Two-step lookup: the form number maps to a metadata id, then the runtime form metadata
        // is read by that id and cast to FormMetadata.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        // attachment panels ordered by parent id (top level first), then by index
        return formMetadata.getItems().stream()
                .filter(item -> item instanceof AttachmentPanelAp)
                .sorted((o1, o2) -> {
                    // Panels with a null parent id sort before those with one, ties on parent id
                    // fall back to index. For example, A(parent null, index 2), B(parent "p1",
                    // index 0) and C(parent null, index 1) sort as C, A, B.
                    int compareValue = 0;
                    if (o1.getParentId() == null && o2.getParentId() == null) {
                        compareValue = 0;
                    } else if (o1.getParentId() == null && o2.getParentId() != null) {
                        compareValue = -1;
                    } else if (o1.getParentId() != null && o2.getParentId() == null) {
                        compareValue = 1;
                    } else {
                        // Non-null parent ids use their natural ordering, so panels under the same
                        // parent stay adjacent.
                        compareValue = o1.getParentId().compareTo(o2.getParentId());
                    }
                    if (compareValue != 0) {
                        return compareValue;
                    }
                    return Integer.compare(o1.getIndex(), o2.getIndex());
                })
                .collect(Collectors.toList());
    }

    @Override
    protected PageLockModel buildPageLockForMultiSelect(IFormView parentFormView) {
        // Only the false-flag match is made here, so unlike the data-range model there is no
        // separate delete-row set or button list.
        Set<Integer> rows = matchEntryRow(parentFormView, "attachmentpanelmappolicy",
                "targetattachmentpanel", false);
        return PageLockModel.createInstanceByRows("attachmentpanelmappolicy", rows);
    }

    @Override
    public Method getReadMethodFromEntryPk() throws Exception {
        PropertyDescriptor
                searchPropertyDesc =
                PropertyUtils.getPropertyDescriptor(new AttachmentPanelMapItem(),
                        "targetAttachmentPanel");
        return searchPropertyDesc.getReadMethod();
    }

    @Override
    public Class getCarryType() {
        return AttachmentPanelMapPolicy.class;
    }

    @Override
    public Object getCarryObject(ConvertRuleElement ruleElement) {
        return ruleElement.getAttachmentPanelMapPolicy();
    }

    @Override
    public Set<String> getNameProperties(ExtControlElement multiSelectExtElement) {
        // Because param keys are panel keys, the result is the set of target attachment panel keys
        // whose rows are enabled.
        return multiSelectExtElement.getExtControlParam().getParams().stream()
                        .filter(ExtControlParam.Param::isEnable).map(ExtControlParam.Param::getKey)
                        .collect(Collectors.toSet());
    }
}
