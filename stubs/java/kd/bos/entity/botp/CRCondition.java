// Stand-in for the platform: a condition of a convert rule: its id and its description.
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.LocaleString;

public class CRCondition {
    private String id;
    private LocaleString description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    private String exprTran;

    private String exprDesc;

    private int seq;

    private boolean enabled = true;

    private kd.bos.entity.filter.FilterCondition filterCondition;

    public String getExprTran() {
        return exprTran;
    }

    public void setExprTran(String exprTran) {
        this.exprTran = exprTran;
    }

    public String getExprDesc() {
        return exprDesc;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public kd.bos.entity.filter.FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(kd.bos.entity.filter.FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }
}
