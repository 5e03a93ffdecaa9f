/*
 * Works as an SAP server inside the process. execute makes no remote call, unlike SAP JCo, whose
 * execute sends the call through the destination to the SAP system and can throw JCoException.
 * Here it stores the IT_IN rows in the destination's in-memory scene, filters the records by
 * IT_OPTION and pages the result. Every function gets the same fixed parameter layout, whereas SAP
 * JCo builds the parameters from the function module's metadata.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.DefaultStructure;
import com.sap.conn.jco.rt.DefaultTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for SAP JCo and an SAP server (not the real library). Every function has the one interface the
 * library's services use: import IS_IMPORT and IT_IN, tables IT_OPTION and ET_MSG, export ET_OUT, ES_EXPORT
 * and ES_OUT. execute does the SAP side's work on the records of the scene IS_IMPORT-ZCJNAM that the
 * destination keeps: it stores the IT_IN rows, selects records by IT_OPTION and answers a page of them.
 */
public class JCoFunction {
    private static final List<String> OPTIONS = Arrays.asList("EQ", "NE", "GE", "LE", "BT", "NQ", "CP");
    private final JCoParameterList importParameterList = new JCoParameterList();
    private final JCoParameterList exportParameterList = new JCoParameterList();
    private final JCoParameterList tableParameterList = new JCoParameterList();

    JCoFunction() {
        Map<String, Object> isImport = chars("ZCJNAM", "ZBNAME", "ZUANEM", "ZSESSION");
        isImport.put("ZCISHU", "INT");
        isImport.put("ZCTMSL", "INT");
        importParameterList.parameters.put("IS_IMPORT", new DefaultStructure(isImport));
        importParameterList.parameters.put("IT_IN", new DefaultTable(chars("ROW", "FIELDNAME", "FIELDVALUE", "FIELDDESC")));
        tableParameterList.parameters.put("IT_OPTION", new DefaultTable(chars("FIELDNAME", "SIGN", "OPTION", "LOW", "HIGH")));
        newOutputs();
    }

    private static Map<String, Object> chars(String... names) {
        Map<String, Object> layout = new LinkedHashMap<String, Object>();
        for (String name : names) {
            layout.put(name, "CHAR");
        }
        return layout;
    }

    private void newOutputs() {
        tableParameterList.parameters.put("ET_MSG", new DefaultTable(chars("TYPE", "MESSAGE")));
        exportParameterList.parameters.put("ET_OUT", new DefaultTable(chars("ROW", "FIELDNAME", "FIELDVALUE", "FIELDDESC")));
        Map<String, Object> esExport = new LinkedHashMap<String, Object>();
        esExport.put("ZCOUNT", "INT");
        exportParameterList.parameters.put("ES_EXPORT", new DefaultStructure(esExport));
        Map<String, Object> esOut = chars("ROW");
        esOut.put("HEAD", new DefaultStructure(chars("ZCJNAM", "ZBNAME")));
        esOut.put("FIELDS", new DefaultTable(chars("FIELDNAME", "FIELDVALUE")));
        exportParameterList.parameters.put("ES_OUT", new DefaultTable(esOut));
    }

    public JCoParameterList getImportParameterList() {
        return importParameterList;
    }

    public JCoParameterList getExportParameterList() {
        return exportParameterList;
    }

    public JCoParameterList getTableParameterList() {
        return tableParameterList;
    }

    public void execute(JCoDestination destination) {
        newOutputs();
        JCoStructure isImport = importParameterList.getStructure("IS_IMPORT");
        String scene = (String) isImport.getValue("ZCJNAM");
        DefaultTable msg = (DefaultTable) tableParameterList.getTable("ET_MSG");
        // (1) every IT_OPTION row: FIELDNAME, SIGN, OPTION, LOW, HIGH
        List<String[]> options = new ArrayList<String[]>();
        for (Map<String, Object> row : rows(tableParameterList.getTable("IT_OPTION"))) {
            String option = (String) row.get("OPTION");
            if (!OPTIONS.contains(option)) {
                msg.appendRow();
                msg.setValue("TYPE", "E");
                msg.setValue("MESSAGE", "OPTION " + option + " is not one of " + OPTIONS);
                msg.firstRow();
                return;
            }
            options.add(new String[] { (String) row.get("FIELDNAME"), (String) row.get("SIGN"), option,
                    text(row.get("LOW")), text(row.get("HIGH")) });
        }
        // (2) IT_IN rows grouped by ROW become records: field name to { value, description }
        Map<Object, Map<String, String[]>> stored = new LinkedHashMap<Object, Map<String, String[]>>();
        for (Map<String, Object> row : rows(importParameterList.getTable("IT_IN"))) {
            if (!stored.containsKey(row.get("ROW"))) {
                stored.put(row.get("ROW"), new LinkedHashMap<String, String[]>());
            }
            stored.get(row.get("ROW")).put((String) row.get("FIELDNAME"),
                    new String[] { (String) row.get("FIELDVALUE"), (String) row.get("FIELDDESC") });
        }
        // (3) a record is selected when every option holds for it
        List<Map<String, String[]>> records = destination.records(scene);
        List<Map<String, String[]>> selected = new ArrayList<Map<String, String[]>>();
        synchronized (records) {
            records.addAll(stored.values());
            for (Map<String, String[]> record : records) {
                boolean holds = true;
                for (String[] option : options) {
                    holds = holds && holds(record, option);
                }
                if (holds) {
                    selected.add(record);
                }
            }
        }
        // (4) the count, and page ZCISHU (from 1) of ZCTMSL records (all when unset)
        ((JCoStructure) exportParameterList.getStructure("ES_EXPORT")).setValue("ZCOUNT", selected.size());
        int pageSize = isImport.getInt("ZCTMSL") > 0 ? isImport.getInt("ZCTMSL") : selected.size();
        int from = (Math.max(isImport.getInt("ZCISHU"), 1) - 1) * pageSize;
        DefaultTable etOut = (DefaultTable) exportParameterList.getTable("ET_OUT");
        DefaultTable esOut = (DefaultTable) exportParameterList.getTable("ES_OUT");
        for (int i = from; i < Math.min(from + pageSize, selected.size()); i++) {
            String row = String.valueOf(i - from + 1);
            esOut.appendRow();
            esOut.setValue("ROW", row);
            JCoStructure head = (JCoStructure) esOut.getValue("HEAD");
            head.setValue("ZCJNAM", scene);
            head.setValue("ZBNAME", isImport.getValue("ZBNAME"));
            DefaultTable fields = (DefaultTable) esOut.getValue("FIELDS");
            for (Map.Entry<String, String[]> field : selected.get(i).entrySet()) {
                etOut.appendRow();
                etOut.setValue("ROW", row);
                etOut.setValue("FIELDNAME", field.getKey());
                etOut.setValue("FIELDVALUE", field.getValue()[0]);
                etOut.setValue("FIELDDESC", field.getValue()[1]);
                fields.appendRow();
                fields.setValue("FIELDNAME", field.getKey());
                fields.setValue("FIELDVALUE", field.getValue()[0]);
            }
            fields.firstRow();
        }
        // (5) the message
        msg.appendRow();
        msg.setValue("TYPE", "S");
        msg.setValue("MESSAGE", stored.size() + " stored, " + selected.size() + " selected");
        msg.firstRow();
        etOut.firstRow();
        esOut.firstRow();
    }

    private static List<Map<String, Object>> rows(JCoTable table) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        ((DefaultTable) table).firstRow();
        for (boolean more = !table.isEmpty(); more; more = table.nextRow()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (JCoFieldIterator fields = table.getFieldIterator(); fields.hasNextField();) {
                JCoField field = fields.nextField();
                row.put(field.getName(), field.getValue());
            }
            rows.add(row);
        }
        return rows;
    }

    private static String text(Object value) {
        return null == value ? "" : value.toString();
    }

    private static boolean holds(Map<String, String[]> record, String[] option) {
        String value = null == record.get(option[0]) ? "" : text(record.get(option[0])[0]);
        boolean holds;
        if ("CP".equals(option[2])) {
            StringBuilder regex = new StringBuilder();
            for (String part : option[3].split("\\*", -1)) {
                regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part));
            }
            holds = value.matches(regex.toString());
        } else if ("BT".equals(option[2]) || "NQ".equals(option[2])) {
            boolean between = compare(value, option[3]) >= 0 && compare(value, option[4]) <= 0;
            holds = "BT".equals(option[2]) == between;
        } else {
            int comparison = compare(value, option[3]);
            holds = "EQ".equals(option[2]) ? comparison == 0 : "NE".equals(option[2]) ? comparison != 0
                    : "GE".equals(option[2]) ? comparison >= 0 : comparison <= 0;
        }
        return "E".equals(option[1]) != holds;
    }

    /** numbers compare as numbers, anything else as text */
    private static int compare(String value, String bound) {
        try {
            return new BigDecimal(value.trim()).compareTo(new BigDecimal(bound.trim()));
        } catch (NumberFormatException e) {
            return value.compareTo(bound);
        }
    }
}
