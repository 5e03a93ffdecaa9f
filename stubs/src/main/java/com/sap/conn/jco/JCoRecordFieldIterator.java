package com.sap.conn.jco;

/**
 * Stand-in for SAP JCo (not the real library): walks the fields of a record (of a table's current row).
 */
public interface JCoRecordFieldIterator extends JCoFieldIterator {
}
