// Stand-in for the platform: the operation that started a conversion.
package kd.bos.entity.botp.runtime;

public class OpInfo {
    private String opKey;

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }
}
