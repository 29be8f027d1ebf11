/*
 * Records, for one target-bill page, which source bills a selection locked, and releases those
 * locks when the page saves or goes away. The locks are kept as a map from source entity number to
 * a list of bill ids, stored as JSON under one page-cache key. addConvertDataMutex merges ids into
 * that map. A successful "save" or the page's release passes each entry to
 * ConvertServiceHelper.releasePushMutex and then drops the key, so a later release finds nothing
 * left to release.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * 选单后挂在目标单上的插件：目标单保存或关闭时，释放选单锁定的源单
 */
public class ReleaseConvertDataMutexPlugin extends AbstractFormPlugin {

    private static final String CACHEKEY_DATAMUTEX = "botp_convertdatamutex";

    /**
     * 在目标单页面记下选单锁定的源单
     */
    public static void addConvertDataMutex(IFormView view, String srcEntityNumber, Set<String> srcBillIds) {
        Map<String, List<String>> locks = readLocks(view.getPageCache());
        // The list for a source entity is created on first use, and an id already in it is
        // skipped, so adding the same id twice keeps a single entry.
        List<String> ids = locks.computeIfAbsent(srcEntityNumber, k -> new ArrayList<>());
        for (String id : srcBillIds) {
            if (!ids.contains(id.toString())) {
                ids.add(id.toString());
            }
        }
        // readLocks builds a new map from the cached JSON on each call, so the merged map has to
        // be written back or the added ids would be lost.
        view.getPageCache().put(CACHEKEY_DATAMUTEX, SerializationUtils.toJsonString(locks));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if ("save".equals(e.getOperateKey()) && e.getOperationResult().isSuccess()) {
            this.releaseDataMutex();
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        this.releaseDataMutex();
    }

    private void releaseDataMutex() {
        for (Map.Entry<String, List<String>> lock : readLocks(this.getPageCache()).entrySet()) {
            ConvertServiceHelper.releasePushMutex(lock.getKey(), lock.getValue());
        }
        // Removing the key after releasing means that a pageRelease following a successful save
        // reads an empty map and calls the release service no further times.
        this.getPageCache().remove(CACHEKEY_DATAMUTEX);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> readLocks(IPageCache pageCache) {
        String json = pageCache.get(CACHEKEY_DATAMUTEX);
        // A missing or blank cache entry gives an empty map, so release loops over nothing and add
        // starts a new map.
        if (StringUtils.isBlank(json)) {
            return new LinkedHashMap<>();
        }
        return SerializationUtils.fromJsonString(json, LinkedHashMap.class);
    }
}
