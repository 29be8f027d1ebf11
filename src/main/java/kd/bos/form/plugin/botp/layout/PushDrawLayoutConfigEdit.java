/*
 * Supplies the base layout-config editor with the target bill numbers that the current source form
 * can be converted to. It loads the convert-bill metadata for either the push or the draw
 * operation and collects each entry's entity number into a list.
 */
package kd.bos.form.plugin.botp.layout;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class PushDrawLayoutConfigEdit extends BaseLayoutConfigEdit {
    /**
     * 按下推/选单类型查询当前源单可转换的目标单据标识
     * @param type "push" 为下推，其余为选单
     * @return 目标单据标识列表
     */
    @Override
    protected List<String> queryBillNumberListFromDB(String formid, String type) {
        ConvertOpType opType="push".equals(type)?ConvertOpType.Push:ConvertOpType.Draw;
        List<ConvertBill> convertBills= ConvertMetaServiceHelper.loadConvertBills(getFromFormId(),opType);
        List<String> billNumberList=new ArrayList<String>(10);
        // The order of the list follows the order returned by the metadata service.
        for (ConvertBill convertBill:convertBills) {
            billNumberList.add(convertBill.getEntityNumber());
        }
        return billNumberList;
    }
}
