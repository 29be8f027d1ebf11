// Stand-in for the platform: turns converted attachments into the maps the attachment panels keep, without duplicates.
package kd.bos.entity.botp.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.botp.runtime.AttachmentItemInfo;

public class AttachmentPanelConvertHelper {
    /** panel key to its attachments, each as a map of name and url */
    public static Map<String, List<Map<String, Object>>> convertBillAttachmentInfosToBillAttachmentInfoMaps(
            Map<String, List<AttachmentItemInfo>> infos) {
        Map<String, List<Map<String, Object>>> maps = new LinkedHashMap<>();
        for (Map.Entry<String, List<AttachmentItemInfo>> panel : infos.entrySet()) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (AttachmentItemInfo info : panel.getValue()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", info.getName());
                item.put("url", info.getUrl());
                items.add(item);
            }
            maps.put(panel.getKey(), items);
        }
        return maps;
    }

    /** the attachments as the page's temporary cache keeps them: new ones, not yet saved */
    public static List<Map<String, Object>> convertAttachmentInfoMapForTempCache(List<Map<String, Object>> items) {
        List<Map<String, Object>> temp = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> copy = new LinkedHashMap<>(item);
            copy.put("status", "temp");
            temp.add(copy);
        }
        return temp;
    }

    /** drops from the drawn attachments those the panel holds already (same url) */
    public static void distinctTempAttachmentsForDraw(List<Map<String, Object>> panelItems, List<Map<String, Object>> drawn) {
        Set<Object> urls = new HashSet<>();
        for (Map<String, Object> item : panelItems) {
            urls.add(item.get("url"));
        }
        drawn.removeIf(item -> urls.contains(item.get("url")));
        distinctTempAttachmentsForDraw(drawn);
    }

    /** drops repeated attachments (same url) */
    public static void distinctTempAttachmentsForDraw(List<Map<String, Object>> drawn) {
        Set<Object> urls = new HashSet<>();
        drawn.removeIf(item -> !urls.add(item.get("url")));
    }
}
