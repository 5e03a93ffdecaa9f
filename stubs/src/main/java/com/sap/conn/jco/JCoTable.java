package com.sap.conn.jco;

/**
 * Stand-in for SAP JCo (not the real library): rows of records and a current row, which the record methods
 * read and write.
 */
public interface JCoTable extends JCoStructure {
    /** adds an empty row and makes it the current row */
    void appendRow();

    boolean isEmpty();

    /** moves to the next row; false, and the current row stays, past the last row */
    boolean nextRow();

    int getNumRows();
}
