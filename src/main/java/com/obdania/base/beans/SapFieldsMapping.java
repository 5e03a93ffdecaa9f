/*
 * Holds one reflected Java field together with the SAP field names it maps to and a key flag. All
 * three are set once in the constructor and only read afterwards.
 */
package com.obdania.base.beans;

import java.lang.reflect.Field;

/**
 * 对象属性与SAP字段的映射。
 */
public class SapFieldsMapping {
	/** SAP字段名 */
	private String[] fieldNames;
	/** 对象属性 */
	private Field field;
	/** 是否主键 */
	private boolean isKey;

	public SapFieldsMapping(String[] fieldNames, Field field, boolean isKey) {
		this.fieldNames = fieldNames;
		this.field = field;
		this.isKey = isKey;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	public Field getField() {
		return field;
	}

	public boolean isKey() {
		return isKey;
	}
}
