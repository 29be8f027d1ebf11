// Stand-in for the platform: the arguments of a draw: the push arguments, plus the open target bill and the entries to clear.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class DrawArgs extends PushArgs {
    private String targetPageId;
    private final List<String> clearEntrys = new ArrayList<>();

    public String getTargetPageId() {
        return targetPageId;
    }

    public void setTargetPageId(String targetPageId) {
        this.targetPageId = targetPageId;
    }

    public List<String> getClearEntrys() {
        return clearEntrys;
    }
}
