package com.sap.conn.jco;

/**
 * Stand-in for SAP JCo (not the real library): one named field of a record, as an iterator hands it out.
 */
public interface JCoField {
    String getName();

    /** "CHAR", "INT", "STRUCTURE" or "TABLE" */
    String getTypeAsString();

    Object getValue();

    JCoStructure getStructure();

    JCoTable getTable();
}
