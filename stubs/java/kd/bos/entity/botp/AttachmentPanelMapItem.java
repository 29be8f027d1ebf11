// Stand-in for the platform: one attachment-panel mapping row of a convert rule.
package kd.bos.entity.botp;

public class AttachmentPanelMapItem {
    private String targetAttachmentPanel;

    public String getTargetAttachmentPanel() {
        return targetAttachmentPanel;
    }

    public void setTargetAttachmentPanel(String targetAttachmentPanel) {
        this.targetAttachmentPanel = targetAttachmentPanel;
    }

    private String id;

    private int seq;

    private String sourceAttachmentPanel;

    private String attachmentPanelMergeType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getSourceAttachmentPanel() {
        return sourceAttachmentPanel;
    }

    public void setSourceAttachmentPanel(String sourceAttachmentPanel) {
        this.sourceAttachmentPanel = sourceAttachmentPanel;
    }

    public String getAttachmentPanelMergeType() {
        return attachmentPanelMergeType;
    }

    public void setAttachmentPanelMergeType(String attachmentPanelMergeType) {
        this.attachmentPanelMergeType = attachmentPanelMergeType;
    }
}
