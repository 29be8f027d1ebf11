// Stand-in for the platform: the source bills a push keeps locked, as a form is told of them.
package kd.bos.entity.botp;

import java.util.LinkedHashSet;
import java.util.Set;

public class ConvertResultMutex {
    private String srcEntityNumber;
    private final Set<String> srcBillIds = new LinkedHashSet<>();

    public String getSrcEntityNumber() {
        return srcEntityNumber;
    }

    public void setSrcEntityNumber(String srcEntityNumber) {
        this.srcEntityNumber = srcEntityNumber;
    }

    public Set<String> getSrcBillIds() {
        return srcBillIds;
    }
}
