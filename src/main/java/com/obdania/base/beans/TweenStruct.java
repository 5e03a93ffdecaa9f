package com.obdania.base.beans;

import com.sap.conn.jco.JCoStructure;

import java.util.List;

/**
 *
 * SAP中间结构。
 */
public class TweenStruct {
	/** 中间结构 */
	private JCoStructure jCostruct;
	/** 动态拼大表 */
	private List sNodes;

	public JCoStructure getjCostruct() {
		return jCostruct;
	}

	public void setjCostruct(JCoStructure jCostruct) {
		this.jCostruct = jCostruct;
	}

	/**
	 * sNodes is a raw List, so element types are unchecked and each element comes back as Object.
	 */
	public List getSNodes() {
		return sNodes;
	}

	public void setSNodes(List sNodes) {
		this.sNodes = sNodes;
	}

}
