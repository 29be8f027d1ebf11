/*
 * Builds fresh lists of extended-control models, one model per block or tab of a rule designer:
 * five for write-back rules, ten for the factory must-input settings and nine for the convert-rule
 * designer. Each call creates new model instances in a fixed order, so callers get the same
 * sequence every time and no model object is shared between calls or between lists. The must-input
 * list swaps the plain field-mapping model for a private subclass that reads its multi-select row
 * parameter from the custom parameters of the form being shown.
 */
package kd.bos.designer.botp.extcontrol.model.factory;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.botp.extcontrol.common.ExtControlConstant;
import kd.bos.designer.botp.extcontrol.model.AbstractFieldExtControlModel;
import kd.bos.designer.botp.extcontrol.model.ViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.WBViewExtControlModel;
import kd.bos.designer.botp.extcontrol.model.convert.AdvDataRangeModel;
import kd.bos.designer.botp.extcontrol.model.convert.AdvancedOptionModel;
import kd.bos.designer.botp.extcontrol.model.convert.AttachmentMappingModel;
import kd.bos.designer.botp.extcontrol.model.convert.BaseInfoModel;
import kd.bos.designer.botp.extcontrol.model.convert.BillGroupModel;
import kd.bos.designer.botp.extcontrol.model.convert.BillTypeMappingModel;
import kd.bos.designer.botp.extcontrol.model.convert.BusinessRuleModel;
import kd.bos.designer.botp.extcontrol.model.convert.DataRangeModel;
import kd.bos.designer.botp.extcontrol.model.convert.ExtendPluginModel;
import kd.bos.designer.botp.extcontrol.model.convert.FieldMappingModel;
import kd.bos.designer.botp.extcontrol.model.convert.LinkEntryModel;
import kd.bos.designer.botp.extcontrol.model.writeback.BaseInfoWBModel;
import kd.bos.designer.botp.extcontrol.model.writeback.BusinessRuleWBModel;
import kd.bos.designer.botp.extcontrol.model.writeback.CloseSourceWBModel;
import kd.bos.designer.botp.extcontrol.model.writeback.ExcessCheckWBModel;
import kd.bos.designer.botp.extcontrol.model.writeback.RewriteFormulaWBModel;
import kd.bos.entity.botp.extcontrol.ExtControlParam;
import kd.bos.form.FormShowParameter;

import org.apache.commons.lang3.StringUtils;

/**
 * 扩展管控模型的工厂
 */
public class ExtControlModelFactory {

    /**
     * 反写规则的扩展管控模型
     */
    public static List<WBViewExtControlModel> getWBViewModelListener() {
        // The initial capacity of five matches the five models added, and the order of the add
        // calls below is the order callers iterate.
        List<WBViewExtControlModel> models = new ArrayList<>(5);
        models.add(new BaseInfoWBModel());
        models.add(new RewriteFormulaWBModel());
        models.add(new BusinessRuleWBModel());
        models.add(new CloseSourceWBModel());
        models.add(new ExcessCheckWBModel());
        return models;
    }

    /**
     * 出厂管控设置（必录）的模型，每个页签一个
     */
    public static List<ViewExtControlModel> getViewMustInputModelListener() {
        // Ten models, one per tab of the must-input settings view, returned in the order they are
        // added.
        List<ViewExtControlModel> models = new ArrayList<>(10);
        models.add(new BaseInfoModel());
        models.add(new LinkEntryModel());
        // Used in place of the plain FieldMappingModel so that the field-mapping tab builds its
        // multi-select parameter from the custom parameter described below.
        models.add(new MustInputFieldMappingModel());
        models.add(new BillTypeMappingModel());
        models.add(new AttachmentMappingModel());
        models.add(new BillGroupModel());
        models.add(new DataRangeModel());
        models.add(new BusinessRuleModel());
        models.add(new ExtendPluginModel());
        models.add(new AdvancedOptionModel());
        return models;
    }

    /**
     * 转换规则设计界面上的扩展管控模型，每块配置一个（锁定与携带用）
     */
    public static List<AbstractFieldExtControlModel> getConvertModelListener() {
        // Nine models; compared with the must-input list this uses the plain FieldMappingModel and
        // adds AdvDataRangeModel, and it has no LinkEntryModel or BillGroupModel.
        List<AbstractFieldExtControlModel> models = new ArrayList<>(9);
        models.add(new BaseInfoModel());
        models.add(new FieldMappingModel());
        models.add(new BillTypeMappingModel());
        models.add(new AttachmentMappingModel());
        models.add(new DataRangeModel());
        models.add(new AdvDataRangeModel());
        models.add(new BusinessRuleModel());
        models.add(new ExtendPluginModel());
        models.add(new AdvancedOptionModel());
        return models;
    }

    /**
     * 必录设置的字段映射：行为目标单可转换的字段，由出厂管控设置界面放在自定义参数中
     */
    private static class MustInputFieldMappingModel extends FieldMappingModel {
        /**
         * Reads the JSON text stored under the must-input field-mapping custom parameter and turns
         * it into an ExtControlParam. A missing, empty or whitespace-only value gives a new empty
         * ExtControlParam, so a blank value never reaches the deserializer.
         */
        @Override
        public ExtControlParam buildParamExtclose4MultiSelectRow(FormShowParameter formShowParameter) {
            // The cast expects the caller to have stored a String; a value of any other type fails
            // here with a ClassCastException.
            String fields = (String) formShowParameter.getCustomParam(ExtControlConstant.FORMPARAMETER_CUSTOMPARAM_MUSTINPUT_FIELDMAPPING);
            if (StringUtils.isBlank(fields)) {
                return new ExtControlParam();
            }
            return SerializationUtils.fromJsonString(fields, ExtControlParam.class);
        }
    }
}
