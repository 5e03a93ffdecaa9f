/*
 * Keeps each record in a plain map, with no field lengths. An unset CHAR field stays null here,
 * whereas SAP JCo gives an unset CHAR field an empty string.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for SAP JCo (not the real library): a structure, one record of named fields. The layout maps each
 * field name to its type: "CHAR" (kept as text, null stays null), "INT" (kept as an Integer, 0 at first), or a
 * DefaultStructure / DefaultTable whose layout the nested STRUCTURE / TABLE value of each record takes.
 */
public class DefaultStructure implements JCoStructure {
    final Map<String, Object> layout;
    /** the record that the field methods read and write */
    Map<String, Object> record;

    public DefaultStructure(Map<String, Object> layout) {
        this.layout = layout;
        this.record = newRecord();
    }

    Map<String, Object> newRecord() {
        Map<String, Object> newRecord = new HashMap<String, Object>();
        for (Map.Entry<String, Object> field : layout.entrySet()) {
            Object type = field.getValue();
            if (type instanceof DefaultTable) {
                newRecord.put(field.getKey(), new DefaultTable(((DefaultTable) type).layout));
            } else if (type instanceof DefaultStructure) {
                newRecord.put(field.getKey(), new DefaultStructure(((DefaultStructure) type).layout));
            } else if ("INT".equals(type)) {
                newRecord.put(field.getKey(), 0);
            }
        }
        return newRecord;
    }

    private String typeOf(String name) {
        if (null == record) {
            throw new IllegalStateException("the table has no current row");
        }
        if (!layout.containsKey(name)) {
            throw new IllegalArgumentException("field " + name + " does not exist");
        }
        Object type = layout.get(name);
        return type instanceof DefaultTable ? "TABLE" : type instanceof DefaultStructure ? "STRUCTURE" : (String) type;
    }

    @Override
    public void setValue(String name, Object value) {
        String type = typeOf(name);
        if ("INT".equals(type)) {
            // Text that is not a number throws NumberFormatException here, whereas SAP JCo throws
            // its ConversionException.
            record.put(name, value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(String.valueOf(value).trim()));
        } else if ("CHAR".equals(type)) {
            record.put(name, null == value ? null : value.toString());
        } else {
            record.put(name, value);
        }
    }

    @Override
    public Object getValue(String name) {
        typeOf(name);
        return record.get(name);
    }

    @Override
    public int getInt(String name) {
        Object value = getValue(name);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
    }

    @Override
    public JCoFieldIterator getFieldIterator() {
        return getRecordFieldIterator();
    }

    @Override
    public JCoField getField(final String name) {
        final String type = typeOf(name);
        final Object value = record.get(name);
        return new JCoField() {
            public String getName() {
                return name;
            }

            public String getTypeAsString() {
                return type;
            }

            public Object getValue() {
                return value;
            }

            public JCoStructure getStructure() {
                return (JCoStructure) value;
            }

            public JCoTable getTable() {
                return (JCoTable) value;
            }
        };
    }

    @Override
    public JCoRecordFieldIterator getRecordFieldIterator() {
        List<JCoField> fields = new ArrayList<JCoField>();
        for (String name : layout.keySet()) {
            fields.add(getField(name));
        }
        final Iterator<JCoField> iterator = fields.iterator();
        return new JCoRecordFieldIterator() {
            public boolean hasNextField() {
                return iterator.hasNext();
            }

            public JCoField nextField() {
                return iterator.next();
            }
        };
    }
}
