// Stand-in for the platform: the attachment-panel map of a convert rule.
package kd.bos.entity.botp;

public class AttachmentPanelMapPolicy {
}
