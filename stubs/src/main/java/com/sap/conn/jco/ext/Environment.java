package com.sap.conn.jco.ext;

/**
 * Stand-in for SAP JCo (not the real library): holds the one DestinationDataProvider of the process.
 */
public class Environment {
    private static DestinationDataProvider provider;

    public static synchronized boolean isDestinationDataProviderRegistered() {
        return null != provider;
    }

    public static synchronized void registerDestinationDataProvider(DestinationDataProvider destinationDataProvider) {
        if (null != provider) {
            throw new IllegalStateException("DestinationDataProvider already registered");
        }
        provider = destinationDataProvider;
    }

    public static synchronized DestinationDataProvider getDestinationDataProvider() {
        return provider;
    }
}
