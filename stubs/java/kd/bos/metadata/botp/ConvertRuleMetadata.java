// Stand-in for the platform: a convert rule as metadata: the rule element with its place among the rules (parent, master, inheritance path, kind of development) and its ISV.
package kd.bos.metadata.botp;

import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.botp.ConvertRuleElement;

public class ConvertRuleMetadata {
    private ConvertRuleElement ruleElement = new ConvertRuleElement();
    private String parentId = "";
    private String masterId = "";
    private String inheritPath = "";
    private String devType = "0";
    private String isv;
    private String bizappId;
    private Date createDate;
    private Date modifyDate;
    private String modifierId;

    public ConvertRuleElement getRuleElement() {
        return ruleElement;
    }

    public void setRuleElement(ConvertRuleElement ruleElement) {
        this.ruleElement = ruleElement;
    }

    public String getId() {
        return ruleElement.getId();
    }

    public void setId(String id) {
        ruleElement.setId(id);
    }

    /** the rule's name, kept on its element */
    public LocaleString getName() {
        if (ruleElement.getName() == null) {
            ruleElement.setName(new LocaleString());
        }
        return ruleElement.getName();
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    /** "0" a rule of its own, "1" inherited, "2" an extension */
    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    /** takes the rule's place among the rules from its design metadata */
    public void convertFromDesignMeta(DesignConvertRuleMeta designMeta) {
        setId(designMeta.getId());
        parentId = designMeta.getParentId();
        masterId = designMeta.getMasterId();
        inheritPath = designMeta.getInheritPath();
        devType = designMeta.getDevType();
        isv = designMeta.getIsv();
        bizappId = designMeta.getBizappId();
    }

    /** a deep copy, through the rule's design metadata */
    public ConvertRuleMetadata copy() {
        ConvertRuleTemplate template = new ConvertRuleTemplate();
        ConvertRuleMetadata copy = template.getMetadata(template.buildDiffXml(this, null, false), null);
        copy.convertFromDesignMeta(DesignConvertRuleMeta.of(this, null));
        copy.createDate = createDate;
        copy.modifyDate = modifyDate;
        copy.modifierId = modifierId;
        return copy;
    }
}
