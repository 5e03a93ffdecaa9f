package com.sap.conn.jco;

import com.sap.conn.jco.rt.DefaultStructure;
import com.sap.conn.jco.rt.DefaultTable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for SAP JCo (not the real library): the named structures and tables of one side of a function.
 */
public class JCoParameterList {
    final Map<String, DefaultStructure> parameters = new LinkedHashMap<String, DefaultStructure>();

    /** null when the list holds no table of that name */
    public JCoTable getTable(String name) {
        DefaultStructure parameter = parameters.get(name);
        return parameter instanceof DefaultTable ? (DefaultTable) parameter : null;
    }

    /** null when the list holds no structure of that name */
    public JCoStructure getStructure(String name) {
        DefaultStructure parameter = parameters.get(name);
        return parameter instanceof DefaultTable ? null : parameter;
    }
}
