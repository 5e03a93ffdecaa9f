package com.obdania.base.beans;

import java.util.List;
import java.util.Map;

/**
 * SAP数据处理基类。
 * 
 */
public class SapMapBaseBean {

	/**
	 * Both lists start null and are stored and returned as given without copying, so changes made
	 * through a getter's result show up in this bean.
	 */
	private List<Map<String, SapResponField>> sapFieldMapList;

	private List<Map<String, Object>> sapMapList;

	/**
	 * @return the fieldMapList
	 */
	public List<Map<String, SapResponField>> getSapFieldMapList() {
		return sapFieldMapList;
	}

	/**
	 * @param fieldMapList
	 *            the fieldMapList to set
	 */
	public void setSapFieldMapList(List<Map<String, SapResponField>> fieldMapList) {
		this.sapFieldMapList = fieldMapList;
	}

	/**
	 * @return the sapMapList
	 */
	public List<Map<String, Object>> getSapMapList() {
		return sapMapList;
	}

	/**
	 * @param sapMapList
	 *            the sapMapList to set
	 */
	public void setSapMapList(List<Map<String, Object>> sapMapList) {
		this.sapMapList = sapMapList;
	}

}
