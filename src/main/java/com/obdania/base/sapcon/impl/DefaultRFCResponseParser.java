/*
 * Turns the result of a finished JCo function call into a SapResponse, mapping ET_OUT rows onto
 * instances of a caller-given class when that class carries SapTable. parse first scans the ET_MSG
 * table, and an "E" row ends parsing with status false and no result. Otherwise getResultList
 * reads ET_OUT from the export parameters, getTotal reads ZCOUNT from the ES_EXPORT structure, and
 * status becomes true. PresapException passes through unchanged, while any other exception becomes
 * an ILLEGAL PresapException.
 */
package com.obdania.base.sapcon.impl;

import com.obdania.base.beans.SapFieldsMapping;
import com.obdania.base.beans.SapResponse;
import com.obdania.base.beans.SapTable;
import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.sapcon.IRFCResponseParser;
import com.obdania.base.sapcon.SapUtils;
import com.obdania.base.validate.ValidateMethodUtil;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 
 * 描述：基于注解的解析工具
 *
 */
@Service
public class DefaultRFCResponseParser implements IRFCResponseParser {

	/**
	 * Each ET_MSG row overwrites the message, so without an error the last row's text is kept:
	 * rows ("ok","S") then ("warn","W") leave "warn". The scan stops at the first "E" row, and
	 * that row's text becomes the message.
	 */
	@Override
	public <T> SapResponse parse(JCoFunction function, Class<T> clazz) throws PresapException {
		try {
			logger.info("presap-base 解析返回数据");
			JCoParameterList output = function.getTableParameterList();
			SapResponse sapResponse = new SapResponse();
			JCoTable msgTable = output.getTable("ET_MSG");
			// loopFlag starts false for an empty table, so no row is read; nextRow returns false
			// after the last row and ends the loop.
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
			sapResponse.setResult(getResultList(export,clazz));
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
	
	// 解析数据，返回List对象
	private <T> List<T> getResultList(JCoParameterList output,Class<T> clazz) throws PresapException {
		// ET_OUT holds one field per table row (ROW, FIELDNAME, FIELDVALUE). These are first
		// gathered into one map per ROW value, and each map is then turned either into raw values
		// or into an instance of clazz.
		try {
			JCoTable table = output.getTable("ET_OUT");
			logger.info("解析ET_OUT");
			if (null == table){
				throw new PresapException(ERROR_CODE.INVALID,"ET_OUT表不存在");
			} 
			boolean loopFlag = !table.isEmpty();
			// LinkedHashMap keeps logical rows in the order their ROW value first appears. A
			// FIELDNAME repeated under the same ROW overwrites the earlier value.
			Map<String, Map<String, Object>> sapResponseMap = new LinkedHashMap<>();
			while(loopFlag) {
				String row = (String)table.getValue("ROW");
				String fieldName = (String)table.getValue("FIELDNAME");
				Object fieldValue = table.getValue("FIELDVALUE");
				if(!sapResponseMap.containsKey(row)) {
					Map<String,Object> rowMap = new HashMap<>();
					sapResponseMap.put(row, rowMap);
				}
				sapResponseMap.get(row).put(fieldName, fieldValue);
				loopFlag = table.nextRow();
			}
			logger.info("ET_OUT表返回数据-" + sapResponseMap.toString());
			List<T> resultList = new ArrayList<>();
			Annotation tableAnnotation = getTableAnnotation(clazz);
			// Without SapTable, every value of every row is added to the list through an unchecked
			// cast to T. Within a row the order follows HashMap iteration, not the table.
			if(null == tableAnnotation) {
				for(String row : sapResponseMap.keySet()) {
					Map<String,Object> rowFields = sapResponseMap.get(row);
					for(String key : rowFields.keySet()) {
						resultList.add((T) rowFields.get(key));
					}
				}
			}else {
				List<SapFieldsMapping> sapFieldsMappings = SapUtils.getFieldsMappings(clazz);
				for(String row : sapResponseMap.keySet()) {
					// Needs an accessible no-argument constructor; any failure here ends in an
					// ILLEGAL PresapException.
					T result = clazz.newInstance();
					Map<String,Object> rowFields = sapResponseMap.get(row);
					for(SapFieldsMapping sapFieldsMapping : sapFieldsMappings) {
						String [] fieldNames = sapFieldsMapping.getFieldNames();
						Field field = sapFieldsMapping.getField();
						if (fieldNames != null && fieldNames.length != 0) {
							// Values are appended in the order of the field names, and a missing
							// name appends nothing. Fields with several names but a non-String type
							// are left unset.
							if(fieldNames.length > 1) {//联合字段,目前仅支持拼接String类型
								if(String.class.equals(field.getType())) {
									StringBuffer fieldValueBuffer = new StringBuffer();
									for(String fieldName : fieldNames) {
										// Example: names {"A","B"} with A="12" and B absent give
										// "12".
										fieldValueBuffer.append(Objects.toString(rowFields.get(fieldName), ""));
									}
									Method setMethod = clazz.getMethod(ValidateMethodUtil.getSetMethodName(field.getName()), field.getType());
									setMethod.invoke(result, fieldValueBuffer.toString());
								}
							}else {
								// With one name, the raw JCo value goes to the setter unchanged,
								// and a missing name passes null. A value the setter's parameter
								// type does not accept, including null for a primitive, makes
								// invoke throw, which ends in an ILLEGAL PresapException.
								Method setMethod = clazz.getMethod(ValidateMethodUtil.getSetMethodName(field.getName()), field.getType());
								setMethod.invoke(result, rowFields.get(fieldNames[0]));
							}
						}
					}
					resultList.add(result);
				}
			}
			return resultList;
		} catch (PresapException e) {
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL,"SAP解析ET_OUT表出现异常");
		}
	}
	
	/**
	 * Returns null when the export list yields no ES_EXPORT structure, so the response total is
	 * then null.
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
	
	/**
	 * 
	 * method name: getTableAnnotation<br>
	 * method desc: 获取表结构注解<br>
	 *
	 */
	private Annotation getTableAnnotation(Class<?> clazz) {
		// Returns the first class annotation that is a SapTable, or null when there is none, which
		// selects the raw-value branch in getResultList.
		Annotation[] classAnnotations = clazz.getAnnotations();
		for (Annotation classAnnotation : classAnnotations) {
			if (SapTable.class.isInstance(classAnnotation)) {
				return classAnnotation;
			}
		}
		return null;
	}
	
	private Logger logger = Logger.getLogger(DefaultRFCResponseParser.class);
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	
}
