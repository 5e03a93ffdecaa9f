package com.sap.conn.jco;

import com.sap.conn.jco.ext.Environment;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for SAP JCo (not the real library): looks destinations up through the registered
 * DestinationDataProvider; the same name gives the same destination.
 */
public class JCoDestinationManager {
    private static final Map<String, JCoDestination> destinations = new HashMap<String, JCoDestination>();

    public static synchronized JCoDestination getDestination(String name) throws JCoException {
        if (null == Environment.getDestinationDataProvider()) {
            throw new JCoException("no DestinationDataProvider registered");
        }
        Properties properties = Environment.getDestinationDataProvider().getDestinationProperties(name);
        if (null == properties) {
            throw new JCoException("destination " + name + " does not exist");
        }
        if (!destinations.containsKey(name)) {
            destinations.put(name, new JCoDestination());
        }
        return destinations.get(name);
    }
}
