// Stand-in for the platform: a table that links name: an entity of a bill (its head or an entry), with its id and the id of the bill's head table.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;

public class TableDefine implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Long tableId;
    private final Long mainTableId;
    private final String entityNumber;
    private final String entityKey;

    public TableDefine(Long tableId, Long mainTableId, String entityNumber, String entityKey) {
        this.tableId = tableId;
        this.mainTableId = mainTableId;
        this.entityNumber = entityNumber;
        this.entityKey = entityKey;
    }

    public Long getTableId() {
        return tableId;
    }

    public Long getMainTableId() {
        return mainTableId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    /** the entity of the bill the table holds: the bill's number for its head, else the entry's key */
    public String getEntityKey() {
        return entityKey;
    }
}
