// Stand-in for the platform: the attachment-panel map of a convert rule.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class AttachmentPanelMapPolicy {
    private List<AttachmentPanelMapItem> items = new ArrayList<>();

    public List<AttachmentPanelMapItem> getItems() {
        return items;
    }

    public void setItems(List<AttachmentPanelMapItem> items) {
        this.items = items;
    }
}
