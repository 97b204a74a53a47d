/*
 * Stand-in for the platform's query result set: the rows.
 */
package kd.bos.algo;

import java.util.ArrayList;

public class DataSet extends ArrayList<Row> implements AutoCloseable {

    @Override
    public void close() {
    }
}
