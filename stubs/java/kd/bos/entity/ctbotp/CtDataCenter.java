// Stand-in for the platform: a data center (account) of a cross-tenant partner, with the bills it takes by entity number.
package kd.bos.entity.ctbotp;

import java.util.LinkedHashMap;
import java.util.Map;

public class CtDataCenter {
    private String dataCenterNumber;
    private String dataCenterName;
    private Map<String, CtConvertBill> bills = new LinkedHashMap<>();

    public String getDataCenterNumber() {
        return dataCenterNumber;
    }

    public void setDataCenterNumber(String dataCenterNumber) {
        this.dataCenterNumber = dataCenterNumber;
    }

    public String getDataCenterName() {
        return dataCenterName;
    }

    public void setDataCenterName(String dataCenterName) {
        this.dataCenterName = dataCenterName;
    }

    public Map<String, CtConvertBill> getBills() {
        return bills;
    }

    public void setBills(Map<String, CtConvertBill> bills) {
        this.bills = bills;
    }
}
