// Stand-in for the platform: the convert-result page (botp_convertresult) that a push without auto-save shows: one row per unsaved target bill, each opened with ConvertTrackerEdit.
package kd.bos.service.botp.facade;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class ConvertResultFormEditFacade {
    public static final String FORM_CONVERTRESULT = "botp_convertresult";
    private static final ConvertResultFormEditFacade INSTANCE = new ConvertResultFormEditFacade();

    public static ConvertResultFormEditFacade getInstance() {
        return INSTANCE;
    }

    /** a bill of the page is being loaded: the page notes it until the bill has bound its data */
    public void beforeCreateDataForChildView(IPageCache pageCache, DynamicObject dataEntity) {
        pageCache.put("isload", String.valueOf(true));
    }

    /** opens the page from a view: the result in its cache, the counts at zero, a row per cached target bill; the page's custom params are handed on to the bills it shows */
    public IFormView showConvertResult(IFormView view, String targetEntityNumber, ConvertOperationResult result,
                                       Boolean showReport, FormShowParameter parameter) {
        parameter.setFormId(FORM_CONVERTRESULT);
        view.showForm(parameter);
        IFormView page = view.getView(parameter.getPageId());
        IPageCache cache = page.getPageCache();
        cache.put("ConvertOperationResult", SerializationUtils.toJsonString(result));
        cache.put("targetentity", targetEntityNumber);
        cache.put("showreport", String.valueOf(Boolean.TRUE.equals(showReport)));
        cache.put("billcount", String.valueOf(result.getCachePageIds().size()));
        for (String count : new String[]{"savecount", "submitcount", "auditcount"}) {
            cache.put(count, "0");
        }
        for (String pageId : result.getCachePageIds()) {
            int row = page.getModel().createNewEntryRow("billlist");
            page.getModel().setValue("pageid", pageId, row);
            page.getModel().setValue("savestatus", "0", row);
        }
        return page;
    }

    /** the user opens the bill of a row (with a bill's or a mobile bill's show parameter): it shows under the page with ConvertTrackerEdit */
    public IFormView showBill(IFormView page, int row, BillShowParameter parameter) {
        page.getPageCache().put("currbillindex", String.valueOf(row));
        parameter.setFormId(page.getPageCache().get("targetentity"));
        parameter.setCachePageId((String) page.getModel().getValue("pageid", row));
        parameter.getCustomParams().putAll(page.getFormShowParameter().getCustomParams());
        parameter.setCustomParam("showreport", page.getPageCache().get("showreport"));
        parameter.addCustPlugin("kd.bos.form.plugin.botp.ConvertTrackerEdit");
        page.showForm(parameter);
        return page.getView(parameter.getPageId());
    }
}
