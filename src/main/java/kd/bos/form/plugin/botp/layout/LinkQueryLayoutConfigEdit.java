/*
 * Supplies the link-query layout editor with two things: the target bill numbers taken from the
 * push conversion rules of the source form, and the localized tip shown when a row lacks its query
 * bill.
 */
package kd.bos.form.plugin.botp.layout;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class LinkQueryLayoutConfigEdit extends BaseLayoutConfigEdit {
    @Override
    protected List<String> queryBillNumberListFromDB(String formid, String type) {
        // The formid and type parameters are unused; the list always comes from push conversions
        // of getFromFormId(), one entity number per conversion bill, in load order.
        List<ConvertBill> convertBills=ConvertMetaServiceHelper.loadConvertBills(getFromFormId(),ConvertOpType.Push);
        List<String> billNumberList=new ArrayList<String>(10);
        for (ConvertBill convertBill:convertBills) {
            billNumberList.add(convertBill.getEntityNumber());
        }
        return billNumberList;
    }

    @Override
    protected String getCheckBillDataTips() {
        return ResManager.loadKDString("第%s行，“查询单据”未录入。", "LinkQueryLayoutConfigEdit_1", BOS_BOTP_FORMPLUGIN);
    }
}
