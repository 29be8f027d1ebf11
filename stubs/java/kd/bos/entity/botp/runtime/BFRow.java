// Stand-in for the platform: one link: a target row and the source row it was converted from.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.Objects;

public class BFRow implements Serializable {
    private static final long serialVersionUID = 1L;
    private final BFRowId id;
    private final BFRowId sId;

    public BFRow(BFRowId id, BFRowId sId) {
        this.id = id;
        this.sId = sId;
    }

    /** the target row */
    public BFRowId getId() {
        return id;
    }

    /** the source row */
    public BFRowId getSId() {
        return sId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BFRow && Objects.equals(id, ((BFRow) other).id) && Objects.equals(sId, ((BFRow) other).sId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sId);
    }
}
