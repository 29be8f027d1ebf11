// Stand-in for the platform: the links between source and target rows that push and draw record; only links whose target bill is saved count.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BFTrackerServiceHelper {
    private static final List<BFRow> LINKS = new ArrayList<>();

    /** the engine records that a target row was converted from a source row */
    public static synchronized void recordLink(BFRow link) {
        LINKS.add(link);
    }

    /** the rows of the bills that have sources, each with its sources up the chain */
    public static synchronized List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, Long[] billIds) {
        Map<BFRowId, BFRowLinkUpNode> nodes = new LinkedHashMap<>();
        for (BFRow link : savedLinks()) {
            if (isOf(link.getId(), entityNumber, billIds) && !nodes.containsKey(link.getId())) {
                nodes.put(link.getId(), upNode(link.getId(), new LinkedHashMap<>()));
            }
        }
        return new ArrayList<>(nodes.values());
    }

    /** the rows of the bills that have targets, each with its targets down the chain */
    public static synchronized List<BFRowLinkDownNode> loadLinkDownNodes(String entityNumber, Long[] billIds) {
        Map<BFRowId, BFRowLinkDownNode> nodes = new LinkedHashMap<>();
        for (BFRow link : savedLinks()) {
            if (isOf(link.getSId(), entityNumber, billIds) && !nodes.containsKey(link.getSId())) {
                nodes.put(link.getSId(), downNode(link.getSId(), new LinkedHashMap<>()));
            }
        }
        return new ArrayList<>(nodes.values());
    }

    private static BFRowLinkUpNode upNode(BFRowId rowId, Map<BFRowId, BFRowLinkUpNode> made) {
        BFRowLinkUpNode node = new BFRowLinkUpNode(rowId);
        made.put(rowId, node);
        for (BFRow link : savedLinks()) {
            if (link.getId().equals(rowId)) {
                BFRowLinkUpNode source = made.get(link.getSId());
                node.getSNodes().put(link.getSId(), source != null ? source : upNode(link.getSId(), made));
            }
        }
        return node;
    }

    private static BFRowLinkDownNode downNode(BFRowId rowId, Map<BFRowId, BFRowLinkDownNode> made) {
        BFRowLinkDownNode node = new BFRowLinkDownNode(rowId);
        made.put(rowId, node);
        for (BFRow link : savedLinks()) {
            if (link.getSId().equals(rowId)) {
                BFRowLinkDownNode target = made.get(link.getId());
                node.getTNodes().put(link.getId(), target != null ? target : downNode(link.getId(), made));
            }
        }
        return node;
    }

    private static boolean isOf(BFRowId rowId, String entityNumber, Long[] billIds) {
        return ConvertMetaServiceHelper.loadTableDefine(rowId.getTableId()).getEntityNumber().equals(entityNumber)
                && Arrays.asList(billIds).contains(rowId.getBillId());
    }

    private static List<BFRow> savedLinks() {
        List<BFRow> saved = new ArrayList<>();
        for (BFRow link : LINKS) {
            TableDefine table = ConvertMetaServiceHelper.loadTableDefine(link.getId().getTableId());
            if (!BusinessDataServiceHelper.loadFromCache(new Object[]{link.getId().getBillId()},
                    EntityMetadataCache.getDataEntityType(table.getEntityNumber())).isEmpty()) {
                saved.add(link);
            }
        }
        return saved;
    }
}
