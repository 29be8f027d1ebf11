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
}
