package com.sap.conn.jco;

/**
 * Stand-in for SAP JCo (not the real library): one record of named fields.
 */
public interface JCoStructure {
    void setValue(String name, Object value);

    Object getValue(String name);

    int getInt(String name);

    JCoField getField(String name);

    JCoFieldIterator getFieldIterator();

    JCoRecordFieldIterator getRecordFieldIterator();
}
