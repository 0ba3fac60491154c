// Stand-in of the form platform (kd.bos): only what the bond module calls, working in memory.
package kd.bos.algo;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements Iterable<Row> {
    private final DynamicObjectCollection rows;
    private boolean closed;

    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        if (closed) {
            throw new IllegalStateException("DataSet is closed");
        }
        return rows.stream().map(Row::new).iterator();
    }

    /** Releases the result; it can't be read afterwards. */
    public void close() {
        closed = true;
    }
}
