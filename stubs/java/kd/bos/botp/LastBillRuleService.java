// Stand-in for the platform: the bill and rule each user last chose for a push or draw, kept in memory.
package kd.bos.botp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.botp.LastBillRuleRecord;

public class LastBillRuleService {
    private static final Map<String, LastBillRuleRecord> RECORDS = new HashMap<>();
    /** the platform's switch for remembering the last choice: on in the stand-in */
    private static final boolean ENABLED = true;

    public boolean isEnabled() {
        return ENABLED;
    }

    /** the user's record for the bill and operation; a new empty one if there is none yet */
    public LastBillRuleRecord getLastBillRuleRecord(long userId, String entityNumber, String opType) {
        synchronized (RECORDS) {
            LastBillRuleRecord record = RECORDS.get(userId + "/" + entityNumber + "/" + opType);
            return record != null ? record.copy() : new LastBillRuleRecord(userId, entityNumber, opType);
        }
    }

    public void addRecord(LastBillRuleRecord record) {
        synchronized (RECORDS) {
            RECORDS.put(record.getUserId() + "/" + record.getEntityNumber() + "/" + record.getOpType(), record.copy());
        }
    }
}
