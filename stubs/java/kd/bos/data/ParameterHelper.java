// Stand-in for the platform: a bill's parameters, from the bill parameter store.
package kd.bos.data;

import kd.bos.entity.param.BillParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class ParameterHelper {
    public static BillParam getBillParam(String entityNumber) {
        return new BillParam(SystemParamServiceHelper.loadBillParameterObjectFromCache(entityNumber));
    }
}
