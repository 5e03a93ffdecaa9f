package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for SAP JCo and an SAP server (not the real library): a destination keeps, in memory, the records
 * stored through it, by scene. A record maps each field name to its value and description.
 */
public class JCoDestination {
    private final Map<String, List<Map<String, String[]>>> scenes = new HashMap<String, List<Map<String, String[]>>>();

    public JCoRepository getRepository() {
        return new JCoRepository();
    }

    synchronized List<Map<String, String[]>> records(String scene) {
        if (!scenes.containsKey(scene)) {
            scenes.put(scene, new ArrayList<Map<String, String[]>>());
        }
        return scenes.get(scene);
    }
}
