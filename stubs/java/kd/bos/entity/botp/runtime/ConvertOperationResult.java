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
    private final Set<Object> dataMutexSrcBillIds = new LinkedHashSet<>();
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
    }

    /** the cached target bills, their basedata filled by the provider */
    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider refProvider, BillEntityType type) {
        List<DynamicObject> targets = new ArrayList<>(cachedTargets.values());
        refProvider.fillReferenceData(targets.toArray(), type);
        return targets;
    }

    /** frees the cached target bills */
    public void release(IRefrencedataProvider refProvider, BillEntityType type) {
        cachedTargets.clear();
    }

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    /** the source bills whose locks the caller keeps until the target bill is saved or closed */
    public Set<Object> getDataMutexSrcBillIds() {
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
}
