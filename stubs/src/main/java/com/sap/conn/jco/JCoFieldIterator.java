package com.sap.conn.jco;

/**
 * Stand-in for SAP JCo (not the real library): walks the fields of a record.
 */
public interface JCoFieldIterator {
    boolean hasNextField();

    JCoField nextField();
}
