// Stand-in for the platform: the answer of the step before a draw: the filter of the source list to draw from.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class BeforeDrawOpResult extends ConvertOperationResult {
    private String drawFilter;
    private String drawSourceLayout;
    private final List<String> drawSelectedEntity = new ArrayList<>();
    private Long srcMainOrgId;

    /** the filter of the source list, serialized (QFilter.toSerializedString); null for no filter */
    public String getDrawFilter() {
        return drawFilter;
    }

    public void setDrawFilter(String drawFilter) {
        this.drawFilter = drawFilter;
    }

    public String getDrawSourceLayout() {
        return drawSourceLayout;
    }

    public List<String> getDrawSelectedEntity() {
        return drawSelectedEntity;
    }

    public Long getSrcMainOrgId() {
        return srcMainOrgId;
    }

    private String mobDrawSourceLayout;

    public String getMobDrawSourceLayout() {
        return mobDrawSourceLayout;
    }
}
