// Stand-in for the platform: how one source entry row fared in a conversion.
package kd.bos.entity.botp.runtime;

public class SourceRowReport {
    private String failMessage;

    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }
}
