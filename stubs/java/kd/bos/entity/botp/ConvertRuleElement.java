// Stand-in for the platform: a convert rule: its source and target bills and its state.
package kd.bos.entity.botp;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;

public class ConvertRuleElement {
    private String id;
    private LocaleString name;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private boolean enabled = true;
    private boolean visibled = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisibled() {
        return visibled;
    }

    public void setVisibled(boolean visibled) {
        this.visibled = visibled;
    }

    private final FilterPolicy filterPolicy = new FilterPolicy();

    public FilterPolicy getFilterPolicy() {
        return filterPolicy;
    }

    private final OptionPolicy optionPolicy = new OptionPolicy();

    public OptionPolicy getOptionPolicy() {
        return optionPolicy;
    }

    private final AttachmentPanelMapPolicy attachmentPanelMapPolicy = new AttachmentPanelMapPolicy();

    public AttachmentPanelMapPolicy getAttachmentPanelMapPolicy() {
        return attachmentPanelMapPolicy;
    }

    private final BillTypeMapPolicy billTypeMapPolicy = new BillTypeMapPolicy();

    public BillTypeMapPolicy getBillTypeMapPolicy() {
        return billTypeMapPolicy;
    }

    private final BizRulePolicy bizRulePolicy = new BizRulePolicy();

    public BizRulePolicy getBizRulePolicy() {
        return bizRulePolicy;
    }

    private final PlugInPolicy plugInPolicy = new PlugInPolicy();

    public PlugInPolicy getPlugInPolicy() {
        return plugInPolicy;
    }

    private final FieldMapPolicy fieldMapPolicy = new FieldMapPolicy();

    public FieldMapPolicy getFieldMapPolicy() {
        return fieldMapPolicy;
    }

    private final Map<String, String> fieldMap = new LinkedHashMap<>();
    private QFilter runCondition;

    /** the rule's field map: target field to the source field it takes its value from */
    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    /** the condition a source bill meets for the rule to run on it; null for none */
    public QFilter getRunCondition() {
        return runCondition;
    }

    public void setRunCondition(QFilter runCondition) {
        this.runCondition = runCondition;
    }
}
