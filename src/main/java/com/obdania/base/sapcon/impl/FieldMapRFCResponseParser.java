/*
 * Turns the result of a finished JCo function call into a SapResponse whose result is a list of
 * field maps, one per logical ET_OUT row, ordered by row key. parse scans ET_MSG first and returns
 * status false at the first "E" row. Otherwise getResultMapList builds the rows from ET_OUT in the
 * export parameters, sortMapByKey orders them with MapKeyComparator, and getTotal adds ZCOUNT from
 * ES_EXPORT. PresapException passes through; other exceptions become ILLEGAL.
 */
package com.obdania.base.sapcon.impl;

import com.obdania.base.beans.MapKeyComparator;
import com.obdania.base.beans.SapResponField;
import com.obdania.base.beans.SapResponse;
import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.sapcon.IRFCResponseParser;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 
 * 描述：直接转化Map对象
 *
 */
@Service
public class FieldMapRFCResponseParser implements IRFCResponseParser {
	
	@Override
	public <T> SapResponse parse(JCoFunction function,Class<T> clazz) throws PresapException {
		try {
			logger.info("presap-base 解析返回数据");
			JCoParameterList output = function.getTableParameterList();
			SapResponse sapResponse = new SapResponse();
			JCoTable msgTable = output.getTable("ET_MSG");
			// Each row overwrites the message, so without an error the last row's MESSAGE is
			// returned together with the result.
			for(boolean loopFlag = !msgTable.isEmpty();loopFlag;loopFlag = msgTable.nextRow()) {
				String msg = (String)msgTable.getValue("MESSAGE");
				String type = (String)msgTable.getValue("TYPE");
				logger.info("解析ET_MSG,返回 msg=" + msg+",type=" +type);
				sapResponse.setMessage(msg);
				if ("E".equals(type)) {
					sapResponse.setStatus(false);
					return sapResponse;
				}
			}
			JCoParameterList export = function.getExportParameterList();
			sapResponse.setResult(getResultMapList(export));
			sapResponse.setTotal(getTotal(function));
			sapResponse.setStatus(true);
			return sapResponse;
		} catch(PresapException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL,"SAP解析出现异常");
		}
	}
	
	// 解析数据，返回List<Map<String, SapResponField>>对象,已排序
	private List<Map<String,SapResponField>> getResultMapList(JCoParameterList output) throws PresapException {
		// Each ET_OUT row carries one field of one logical row, and the ROW value groups them.
		// Each field keeps its FIELDNAME, FIELDDESC and FIELDVALUE together in a SapResponField
		// keyed by that name.
		try {
			JCoTable table = output.getTable("ET_OUT");
			logger.info("解析ET_OUT");
			if (null == table){
				throw new PresapException(ERROR_CODE.INVALID,"ET_OUT表不存在");
			} 
			boolean loopFlag = !table.isEmpty();
			Map<String, Map<String, SapResponField>> sapResponseMap = new LinkedHashMap<>();
			while(loopFlag) {
				String row = (String)table.getValue("ROW");
				String fieldName = (String)table.getValue("FIELDNAME");
				String fieldDesc = (String)table.getValue("FIELDDESC");
				Object fieldValue = table.getValue("FIELDVALUE");
				if(!sapResponseMap.containsKey(row)) {
					Map<String,SapResponField> rowMap = new HashMap<>();
					sapResponseMap.put(row, rowMap);
				}
				SapResponField sapResponField = new SapResponField();
				sapResponField.setFieldName(fieldName);
				sapResponField.setFieldDesc(fieldDesc);
				sapResponField.setFieldValue(fieldValue);
				// A FIELDNAME repeated under the same ROW replaces the earlier SapResponField.
				sapResponseMap.get(row).put(fieldName, sapResponField);
				loopFlag = table.nextRow();
			}
			// Reassigning to the sorted map makes the loop below take rows in MapKeyComparator
			// order instead of first-appearance order.
			sapResponseMap = sortMapByKey(sapResponseMap);
			logger.info("ET_OUT表返回数据-" + sapResponseMap.toString());
			List<Map<String,SapResponField>> resultList = new ArrayList<>();
			for(Map<String,SapResponField> value : sapResponseMap.values()) {
				resultList.add(value);
			}
			return resultList;
		} catch (PresapException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL,"SAP解析ET_OUT表出现异常");
		}
	}
	
	public static Map<String, Map<String, SapResponField>> sortMapByKey(Map<String, Map<String, SapResponField>> sapResponseMap) {
        // Null or empty input yields a new empty HashMap, so an empty ET_OUT gives an empty result
        // list.
        if (sapResponseMap == null || sapResponseMap.isEmpty()) {
            return new HashMap<>();
        }
        // Keys that MapKeyComparator ranks as equal share one TreeMap entry, and the later put
        // replaces the earlier row map.
        Map<String, Map<String, SapResponField>> sortMap = new TreeMap<>(new MapKeyComparator());
        sortMap.putAll(sapResponseMap);
        return sortMap;
	}
	
	/**
	 * A missing ES_EXPORT structure gives a null total.
	 */
	private Integer getTotal(JCoFunction function) {
		logger.info("解析ES_EXPORT表");
		JCoParameterList exportParameterList = function.getExportParameterList();
		JCoStructure exportStructure = exportParameterList.getStructure("ES_EXPORT");
		if(null != exportStructure) {
			Integer total = exportStructure.getInt("ZCOUNT");
			logger.info("ES_EXPORT-total=" + total);
			return total;
		}
		return null;
	}
	
	private Logger logger = Logger.getLogger(FieldMapRFCResponseParser.class);

	
}
