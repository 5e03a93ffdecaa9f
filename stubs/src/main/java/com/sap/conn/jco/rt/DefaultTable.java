package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for SAP JCo (not the real library): a table, rows of records of one layout and a current row.
 */
public class DefaultTable extends DefaultStructure implements JCoTable {
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private int current = -1;

    public DefaultTable(Map<String, Object> layout) {
        super(layout);
        record = null;
    }

    @Override
    public void appendRow() {
        record = newRecord();
        rows.add(record);
        current = rows.size() - 1;
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public boolean nextRow() {
        if (current + 1 >= rows.size()) {
            return false;
        }
        record = rows.get(++current);
        return true;
    }

    @Override
    public int getNumRows() {
        return rows.size();
    }

    /** The stand-in's own: makes the first row current (none when empty). */
    public void firstRow() {
        current = rows.isEmpty() ? -1 : 0;
        record = rows.isEmpty() ? null : rows.get(0);
    }
}
