// Stand-in for the platform: the rows a query gives, read one by one.
package kd.bos.algo;

import java.util.Arrays;
import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet {
    private final Iterator<DynamicObject> rows;

    public DataSet(DynamicObject[] rows) {
        this.rows = Arrays.asList(rows).iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public DynamicObject next() {
        return rows.next();
    }

    public void close() {
        // nothing to release in memory
    }
}
