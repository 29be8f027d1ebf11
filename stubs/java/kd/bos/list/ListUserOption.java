// Stand-in for the platform: the user's options of a list: whether a bill's entry rows show merged into one row.
package kd.bos.list;

import java.io.Serializable;

public class ListUserOption implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean mergeRow;

    public boolean isMergeRow() {
        return mergeRow;
    }
}
