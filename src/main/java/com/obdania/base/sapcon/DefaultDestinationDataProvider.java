/*
 * Supplies JCo connection properties by destination name from a concurrent map. One shared
 * instance comes from getInstance, and a name unknown to addDestination yields null.
 */
package com.obdania.base.sapcon;

import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SAP连接属性提供者，按连接池名称提供JCo连接属性
 */
public class DefaultDestinationDataProvider implements DestinationDataProvider {

    /**
     * Holder idiom: INSTANCE is created when getInstance first runs, under class-initialisation
     * locking.
     */
    private static class LazyHolder {
        private final static DefaultDestinationDataProvider INSTANCE = new DefaultDestinationDataProvider();
    }

    /**
     * 连接池名称-连接属性
     */
    private Map<String, Properties> destinations = new ConcurrentHashMap<String, Properties>();

    public static DefaultDestinationDataProvider getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 添加连接
     */
    public void addDestination(String destinationName, Properties properties) {
        destinations.put(destinationName, properties);
    }

    @Override
    public Properties getDestinationProperties(String destinationName) {
        // ConcurrentHashMap throws on a null key, so a null name is answered with null instead.
        return null == destinationName ? null : destinations.get(destinationName);
    }
}
