// Stand-in for the platform: a row that a link names: its table, the bill's head table, the bill and the entry row.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.Objects;

public class BFRowId implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Long tableId;
    private final Long mainTableId;
    private final Long billId;
    private final Long entryId;

    public BFRowId(TableDefine table, Long billId, Long entryId) {
        this.tableId = table.getTableId();
        this.mainTableId = table.getMainTableId();
        this.billId = billId;
        this.entryId = entryId;
    }

    public Long getTableId() {
        return tableId;
    }

    public Long getMainTableId() {
        return mainTableId;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getEntryId() {
        return entryId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BFRowId && Objects.equals(tableId, ((BFRowId) other).tableId)
                && Objects.equals(billId, ((BFRowId) other).billId) && Objects.equals(entryId, ((BFRowId) other).entryId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableId, billId, entryId);
    }

    @Override
    public String toString() {
        return tableId + "/" + billId + "/" + entryId;
    }
}
