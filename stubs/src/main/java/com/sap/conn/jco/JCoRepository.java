package com.sap.conn.jco;

/**
 * Stand-in for SAP JCo (not the real library): every non-blank function name is a function with the one
 * interface the stand-in server knows (see JCoFunction).
 */
public class JCoRepository {
    public JCoFunction getFunction(String name) {
        if (null == name || name.trim().isEmpty()) {
            return null;
        }
        return new JCoFunction();
    }
}
