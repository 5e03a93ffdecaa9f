package com.sap.conn.jco;

/**
 * Stand-in for SAP JCo (not the real library): the checked exception of a destination look-up.
 */
public class JCoException extends Exception {
    private static final long serialVersionUID = 1L;

    public JCoException(String message) {
        super(message);
    }
}
