// Stand-in for the platform: turns link-up trees into the links they hold, each once, nearest sources first.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BFRowComparator {
    public static List<BFRow> compareLinkUpNodes(List<BFRowLinkUpNode> nodes) {
        Set<BFRow> rows = new LinkedHashSet<>();
        List<BFRowLinkUpNode> level = new ArrayList<>(nodes);
        while (!level.isEmpty()) {
            List<BFRowLinkUpNode> next = new ArrayList<>();
            for (BFRowLinkUpNode node : level) {
                for (BFRowLinkUpNode source : node.getSNodes().values()) {
                    if (rows.add(new BFRow(node.getRowId(), source.getRowId()))) {
                        next.add(source);
                    }
                }
            }
            level = next;
        }
        return new ArrayList<>(rows);
    }
}
