// Stand-in for the platform: the design metadata of a convert rule: its place among the rules and its data, as a difference from its parent rule.
package kd.bos.metadata.botp;

public class DesignConvertRuleMeta {
    private String id;
    private String parentId;
    private String masterId;
    private String inheritPath;
    private String devType;
    private String isv;
    private String bizappId;
    private String dataXml;

    /** the design metadata of a rule, its data as the difference from the parent rule */
    public static DesignConvertRuleMeta of(ConvertRuleMetadata rule, ConvertRuleMetadata parentRule) {
        DesignConvertRuleMeta meta = new DesignConvertRuleMeta();
        meta.id = rule.getId();
        meta.parentId = rule.getParentId();
        meta.masterId = rule.getMasterId();
        meta.inheritPath = rule.getInheritPath();
        meta.devType = rule.getDevType();
        meta.isv = rule.getIsv();
        meta.bizappId = rule.getBizappId();
        meta.dataXml = new ConvertRuleTemplate().buildDiffXml(rule, parentRule, false);
        return meta;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getDataXml() {
        return dataXml;
    }

    public void setDataXml(String dataXml) {
        this.dataXml = dataXml;
    }
}
