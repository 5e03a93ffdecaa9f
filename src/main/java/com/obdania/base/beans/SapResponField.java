/*
 * Mutable bean for one SAP field in a response: its name, a description and a value typed as
 * Object, so a value of any type can be carried alongside its label.
 */
package com.obdania.base.beans;

/**
 * SAP字段：字段名、字段描述与字段值。
 */
public class SapResponField {
	/** 字段名 */
	private String fieldName;
	/** 字段描述 */
	private String fieldDesc;
	/** 字段值 */
	private Object fieldValue;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldDesc() {
		return fieldDesc;
	}

	public void setFieldDesc(String fieldDesc) {
		this.fieldDesc = fieldDesc;
	}

	public Object getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(Object fieldValue) {
		this.fieldValue = fieldValue;
	}
}
