// Stand-in for the platform: the linked bills of one bill kind that a look-up finds, with their linked entry rows by entry.
package kd.bos.entity.botp;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchLinkBill {
    private final HashSet<Long> billIdList = new HashSet<>();
    private final Map<String, HashSet<Long>> entryIds = new LinkedHashMap<>();

    public HashSet<Long> getBillIdList() {
        return billIdList;
    }

    /** entry key to the ids of its linked rows */
    public Map<String, HashSet<Long>> getEntryIds() {
        return entryIds;
    }
}
