// Stand-in for the platform: one attachment that a conversion carries to the target bill.
package kd.bos.entity.botp.runtime;

public class AttachmentItemInfo {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
