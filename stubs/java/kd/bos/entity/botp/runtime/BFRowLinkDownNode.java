// Stand-in for the platform: a row with the target rows converted from it, each with its own targets, down the chain.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BFRowLinkDownNode implements Serializable {
    private static final long serialVersionUID = 1L;
    private final BFRowId rowId;
    private final Map<BFRowId, BFRowLinkDownNode> tNodes = new LinkedHashMap<>();

    public BFRowLinkDownNode(BFRowId rowId) {
        this.rowId = rowId;
    }

    public BFRowId getRowId() {
        return rowId;
    }

    /** the target rows of this row, by their ids */
    public Map<BFRowId, BFRowLinkDownNode> getTNodes() {
        return tNodes;
    }

    /** the targets of this row, their targets and so on, each once */
    public List<BFRowLinkDownNode> findAllChildNodes() {
        Map<BFRowId, BFRowLinkDownNode> all = new LinkedHashMap<>();
        List<BFRowLinkDownNode> pending = new ArrayList<>(tNodes.values());
        while (!pending.isEmpty()) {
            BFRowLinkDownNode node = pending.remove(0);
            if (all.put(node.getRowId(), node) == null) {
                pending.addAll(node.getTNodes().values());
            }
        }
        return new ArrayList<>(all.values());
    }
}
