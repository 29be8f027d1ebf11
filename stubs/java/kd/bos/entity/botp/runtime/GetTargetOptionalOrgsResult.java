// Stand-in for the platform: the orgs a push may create its target bills in.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class GetTargetOptionalOrgsResult {
    private boolean success;
    private boolean hasMainOrg;
    private boolean showTargetOrgCombo;
    private final List<Long> orgIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isHasMainOrg() {
        return hasMainOrg;
    }

    public void setHasMainOrg(boolean hasMainOrg) {
        this.hasMainOrg = hasMainOrg;
    }

    public boolean isShowTargetOrgCombo() {
        return showTargetOrgCombo;
    }

    public void setShowTargetOrgCombo(boolean showTargetOrgCombo) {
        this.showTargetOrgCombo = showTargetOrgCombo;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }
}
