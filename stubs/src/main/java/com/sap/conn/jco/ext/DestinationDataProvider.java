package com.sap.conn.jco.ext;

import java.util.Properties;

/**
 * Stand-in for SAP JCo (not the real library): supplies a destination's connection properties by name.
 */
public interface DestinationDataProvider {
    /** null for a name the provider does not know */
    Properties getDestinationProperties(String destinationName);
}
