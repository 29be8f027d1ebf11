// Stand-in for the platform: the result of a push or draw: the target bills (saved ids or cached, unsaved data), a report per source bill, the source bills kept locked.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;

public class ConvertOperationResult {
    private boolean success;
    private String message;
    private String sourceEntityNumber;
    private final List<Object> targetBillIds = new ArrayList<>();
    private final Map<String, DynamicObject> cachedTargets = new LinkedHashMap<>();
    private final List<SourceBillReport> billReports = new ArrayList<>();
    private final Set<String> dataMutexSrcBillIds = new LinkedHashSet<>();
    private final Map<Object, Map<String, List<AttachmentItemInfo>>> billAttachmentPanelInfos = new HashMap<>();
    private long runSecond;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    /** the ids of the saved target bills */
    public List<Object> getTargetBillIds() {
        return targetBillIds;
    }

    /** the page ids under which unsaved target bills are cached */
    public List<String> getCachePageIds() {
        return new ArrayList<>(cachedTargets.keySet());
    }

    public void cacheTarget(String pageId, DynamicObject target) {
        cachedTargets.put(pageId, target);
        TARGET_CACHE.put(pageId, target);
    }

    /** the cached target bills, their basedata filled by the provider */
    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider refProvider, BillEntityType type) {
        List<DynamicObject> targets = new ArrayList<>(cachedTargets.values());
        refProvider.fillReferenceData(targets.toArray(), type);
        return targets;
    }

    /** frees the cached target bills */
    public void release(IRefrencedataProvider refProvider, BillEntityType type) {
        TARGET_CACHE.keySet().removeAll(cachedTargets.keySet());
        cachedTargets.clear();
    }

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    /** the source bills whose locks the caller keeps until the target bill is saved or closed */
    public Set<String> getDataMutexSrcBillIds() {
        return dataMutexSrcBillIds;
    }

    public Map<Object, Map<String, List<AttachmentItemInfo>>> getBillAttachmentPanelInfos() {
        return billAttachmentPanelInfos;
    }

    public long getRunSecond() {
        return runSecond;
    }

    public void setRunSecond(long runSecond) {
        this.runSecond = runSecond;
    }

    /** the unsaved target bills by cache page id, as the platform's cache keeps them until the result is released */
    private static final Map<String, DynamicObject> TARGET_CACHE = new java.util.concurrent.ConcurrentHashMap<>();

    /** a result read back from its JSON finds its target bills in the cache again */
    public void setCachePageIds(List<String> pageIds) {
        cachedTargets.clear();
        for (String pageId : pageIds) {
            DynamicObject target = TARGET_CACHE.get(pageId);
            if (target != null) {
                cachedTargets.put(pageId, target);
            }
        }
    }

    /** the cached target bill of a page, its basedata filled by the provider; null once released */
    public DynamicObject loadTargetDataObject(IRefrencedataProvider refProvider, kd.bos.entity.MainEntityType type, String pageId) {
        DynamicObject target = cachedTargets.get(pageId);
        if (target != null) {
            refProvider.fillReferenceData(new Object[]{target}, type);
        }
        return target;
    }

    /** frees the cached target bills, here and in the cache */
    public void release(IRefrencedataProvider refProvider, kd.bos.entity.MainEntityType type) {
        TARGET_CACHE.keySet().removeAll(cachedTargets.keySet());
        cachedTargets.clear();
    }
}
