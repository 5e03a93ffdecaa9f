/*
 * Tree node for one SAP field: a name, a type string and an untyped value that can itself hold
 * child nodes, so nested structures and tables form trees.
 */
package com.obdania.base.sapcon.special;

/**
 * SAP字段节点：字段名、字段类型与值（STRUCTURE、TABLE的值为子节点列表）。
 */
public class SNode {
	/** 字段名 */
	private String name;
	/** 字段类型 */
	private String nodeType;
	/** 值 */
	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
