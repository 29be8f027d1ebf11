// Stand-in for the platform: the linked entities and layouts of a convert rule.
package kd.bos.entity.botp;

public class LinkEntityPolicy {
    private String sourceEntryKey;

    private String sourceSubEntryKey;

    private String targetEntryKey;

    private String targetSubEntryKey;

    private String sourceLayout;

    private String mobSourceLayout;

    private String targetLayout;

    private String mobTargetLayout;

    private LinkRecordType linkRecordType = LinkRecordType.Link;

    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    public void setSourceEntryKey(String sourceEntryKey) {
        this.sourceEntryKey = sourceEntryKey;
    }

    public String getSourceSubEntryKey() {
        return sourceSubEntryKey;
    }

    public void setSourceSubEntryKey(String sourceSubEntryKey) {
        this.sourceSubEntryKey = sourceSubEntryKey;
    }

    public String getTargetEntryKey() {
        return targetEntryKey;
    }

    public void setTargetEntryKey(String targetEntryKey) {
        this.targetEntryKey = targetEntryKey;
    }

    public String getTargetSubEntryKey() {
        return targetSubEntryKey;
    }

    public void setTargetSubEntryKey(String targetSubEntryKey) {
        this.targetSubEntryKey = targetSubEntryKey;
    }

    public String getSourceLayout() {
        return sourceLayout;
    }

    public void setSourceLayout(String sourceLayout) {
        this.sourceLayout = sourceLayout;
    }

    public String getMobSourceLayout() {
        return mobSourceLayout;
    }

    public void setMobSourceLayout(String mobSourceLayout) {
        this.mobSourceLayout = mobSourceLayout;
    }

    public String getTargetLayout() {
        return targetLayout;
    }

    public void setTargetLayout(String targetLayout) {
        this.targetLayout = targetLayout;
    }

    public String getMobTargetLayout() {
        return mobTargetLayout;
    }

    public void setMobTargetLayout(String mobTargetLayout) {
        this.mobTargetLayout = mobTargetLayout;
    }

    public LinkRecordType getLinkRecordType() {
        return linkRecordType;
    }

    public void setLinkRecordType(LinkRecordType linkRecordType) {
        this.linkRecordType = linkRecordType;
    }
}
