// Stand-in for the platform: a convert rule: its source and target bills and its state.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.extcontrol.ExtControlElement;
import kd.bos.entity.botp.extcontrol.ExtControlParam;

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

    private boolean defRule;

    private boolean visibledCtrl;

    private boolean drawVisibled;

    private boolean autoSave;

    private boolean billPush;

    private String sysStatus;

    private CRCondition runCondition;

    private GroupByPolicy groupByPolicy = new GroupByPolicy();

    private LinkEntityPolicy linkEntityPolicy = new LinkEntityPolicy();

    private List<ExtControlElement> extElements = new ArrayList<>();

    public boolean isDefRule() {
        return defRule;
    }

    public void setDefRule(boolean defRule) {
        this.defRule = defRule;
    }

    public boolean isVisibledCtrl() {
        return visibledCtrl;
    }

    public void setVisibledCtrl(boolean visibledCtrl) {
        this.visibledCtrl = visibledCtrl;
    }

    public boolean isDrawVisibled() {
        return drawVisibled;
    }

    public void setDrawVisibled(boolean drawVisibled) {
        this.drawVisibled = drawVisibled;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean isBillPush() {
        return billPush;
    }

    public void setBillPush(boolean billPush) {
        this.billPush = billPush;
    }

    public String getSysStatus() {
        return sysStatus;
    }

    public void setSysStatus(String sysStatus) {
        this.sysStatus = sysStatus;
    }

    public CRCondition getRunCondition() {
        return runCondition;
    }

    public void setRunCondition(CRCondition runCondition) {
        this.runCondition = runCondition;
    }

    public GroupByPolicy getGroupByPolicy() {
        return groupByPolicy;
    }

    public void setGroupByPolicy(GroupByPolicy groupByPolicy) {
        this.groupByPolicy = groupByPolicy;
    }

    public LinkEntityPolicy getLinkEntityPolicy() {
        return linkEntityPolicy;
    }

    public void setLinkEntityPolicy(LinkEntityPolicy linkEntityPolicy) {
        this.linkEntityPolicy = linkEntityPolicy;
    }

    public List<ExtControlElement> getExtElements() {
        return extElements;
    }

    public void setExtElements(List<ExtControlElement> extElements) {
        this.extElements = extElements;
    }

    /**
     * checks the rule before it is enabled: both linked entities are set, and what the must-input settings (by model
     * type: 2 the linked entities, 3 the field map's target fields) ask for has a value
     */
    public void check(CheckPoint checkPoint, CheckResult checkResult, Map<Integer, ExtControlElement> mustInputs) {
        CheckPoint rulePoint = new CheckPoint(this, (checkPoint.getDescription() + " " + (name == null ? id : name.toString())).trim());
        if (StringUtils.isBlank(linkEntityPolicy.getSourceEntryKey())) {
            checkResult.addError(rulePoint, "源单关联主实体未设置");
        }
        if (StringUtils.isBlank(linkEntityPolicy.getTargetEntryKey())) {
            checkResult.addError(rulePoint, "目标单关联主实体未设置");
        }
        ExtControlElement linkInputs = mustInputs.get(2);
        if (linkInputs != null) {
            for (ExtControlParam.Param param : linkInputs.getExtControlParam().getParams()) {
                if ("fsourcesubentrykey".equals(param.getKey()) && StringUtils.isBlank(linkEntityPolicy.getSourceSubEntryKey())
                        || "ftargetsubentrykey".equals(param.getKey()) && StringUtils.isBlank(linkEntityPolicy.getTargetSubEntryKey())) {
                    checkResult.addError(rulePoint, "关联子实体 " + param.getKey() + " 为必录项");
                }
            }
        }
        ExtControlElement fieldInputs = mustInputs.get(3);
        if (fieldInputs != null) {
            for (ExtControlParam.Param param : fieldInputs.getExtControlParam().getParams()) {
                if (!isMapped(param.getKey())) {
                    checkResult.addError(rulePoint, "目标字段 " + param.getKey() + " 为必录项，未设置取值");
                }
            }
        }
    }

    private boolean isMapped(String targetFieldKey) {
        for (FieldMapItem item : getFieldMapPolicy().getFieldMaps()) {
            if (targetFieldKey.equals(item.getTargetFieldKey())) {
                return StringUtils.isNotBlank(item.getSourceFieldKey()) || item.getFormula() != null
                        || item.getValByConditions() != null || item.getConstant() != null;
            }
        }
        return false;
    }
}
