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
}
