/*
 * Wraps a single SAP remote function call made through JCo. The constructor reads scene, method
 * name and annotation kind from the bean class through SapHelper, checks the button name, takes a
 * destination from the pool and creates the function. Callers then fill the inputs with
 * setSapQueryOptions (IT_OPTION), setImportStructure (IS_IMPORT) and setUpdateObjects (IT_IN), all
 * writing into that same function, and finally call getResponse. getResponse executes the function
 * once and turns ET_MSG, ET_OUT and ES_EXPORT into a SapResponse. The annotation class (SapTable
 * or otherwise) decides whether rows map through bean fields or pass through by name.
 */
package com.obdania.base.sapcon;

import com.obdania.base.beans.MapKeyComparator;
import com.obdania.base.beans.SapField;
import com.obdania.base.beans.SapFieldsMapping;
import com.obdania.base.beans.SapMap;
import com.obdania.base.beans.SapQueryOption;
import com.obdania.base.beans.SapResponField;
import com.obdania.base.beans.SapResponse;
import com.obdania.base.beans.SapTable;
import com.obdania.base.beans.User;
import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.validate.ValidateMethodUtil;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Each setter appends rows to the function's tables, so calling a setter twice on one instance
 * sends both sets of rows; use a new instance per call.
 */
public class PresapDestination {
	/**
	 * 场景
	 */
	private String scene;
	/**
	 * 方法
	 */
	private String method;
	/**
	 * 按钮
	 */
	private String buttonName;
	/**
	 * JCO连接
	 */
	private JCoDestination destination;
	/**
	 * 调用Function
	 */
	private JCoFunction function;
	/**
	 * 对象类
	 */
	private Class clazz;
	/**
	 * 注解类
	 */
	private Class annotationClass;
	/**
	 * 入参
	 */
	private JCoParameterList importParameterList;
	
	public PresapDestination(Class clazz,String buttonName,SapConnectionPool sapConnectionPool) throws PresapException {
		this.clazz = clazz;
		Map<String,Object> annotationPropertyMap = SapHelper.getAnnotationPropertyMap(clazz);
		this.scene = (String) annotationPropertyMap.get("scene");
		this.method = (String) annotationPropertyMap.get("method");
		// The button is checked before a connection is taken, so an invalid button fails without
		// touching the pool.
		SapHelper.buttonNameValidate(annotationPropertyMap,buttonName);
		this.buttonName = buttonName;
		//获取连接
		JCoDestination destination = sapConnectionPool.getJCoDestination();
		if(null == destination) {
			throw new PresapException(ERROR_CODE.NETERROR,"SAP连接获取失败");
		}
		this.destination = destination;
		//初始化方法
		this.function = SapHelper.getJCoFunction(destination, method);
		// annotationClass is compared with SapTable.class and SapMap.class by the setters and
		// parsers; the constructor does not check it for null.
		this.annotationClass = (Class) annotationPropertyMap.get("annotationClass");
		//设置入参
		this.importParameterList = function.getImportParameterList();
	}
	
	/**
	 * 设置IT_OPTION入参
	 * @param options
	 * @throws PresapException
	 */
	public void setSapQueryOptions(List<SapQueryOption> options) throws PresapException {
		// The IT_OPTION check runs before the null test on options, so a function without that
		// table fails even when no options are given.
		JCoParameterList tableParameterList = function.getTableParameterList();
		JCoTable optionTable = tableParameterList.getTable("IT_OPTION");
		if(null == optionTable) {
			throw new PresapException(ERROR_CODE.INVALID,"SAP入参IT_OPTION不存在");
		}
		// A null options list leaves IT_OPTION empty and raises no error.
		if(null != options) {
			//根据对象参数设置IT_OPTION
			if(annotationClass.equals(SapTable.class)) {
				//获取字段信息
				Field[] fields = ValidateMethodUtil.getBeanFields(clazz,new Field[0]);
				Map<String,Field> fieldMap = new HashMap<String,Field>();
				for(Field field : fields) {
					fieldMap.put(field.getName(), field);
				}
				for(SapQueryOption option : options) {
					try {
						String fieldName = option.getFieldName();
						if(!fieldMap.containsKey(fieldName)) {
							throw new PresapException(ERROR_CODE.INVALID,"对象不含有字段"+fieldName);
						}
						Field field = fieldMap.get(fieldName);
						//获取属性字段注解
						Annotation[] annos = field.getAnnotations();
						if(null != annos && field.isAnnotationPresent(SapField.class)) {
							for (Annotation annotation : annos) {
								if (SapField.class.isInstance(annotation)) {
									// The field() attribute is read reflectively from the
									// annotation instance.
									Method mCode = SapField.class.getDeclaredMethod("field");
									String[] sapFieldNames = (String[]) mCode.invoke(annotation);
									for (String sapFieldName : sapFieldNames) {
										optionTable.appendRow();
										optionTable.setValue("FIELDNAME", sapFieldName);
										optionTable.setValue("OPTION", option.getOption());
										optionTable.setValue("SIGN", option.getSign());
										optionTable.setValue("LOW", option.getLow());
										optionTable.setValue("HIGH", option.getHigh());
									}
									// Only the first SapField annotation on the field is used.
									break;
								}
							}
						}else {
							throw new PresapException(ERROR_CODE.INVALID,"字段"+fieldName+"未配置SapField属性");
						}
						
					} catch (PresapException e) {
						throw e;
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}else {
				//根据参数设置IT_OPTION
				for(SapQueryOption option : options) {
					optionTable.appendRow();
					optionTable.setValue("FIELDNAME", option.getFieldName());
					optionTable.setValue("OPTION", option.getOption());
					optionTable.setValue("SIGN", option.getSign());
					optionTable.setValue("LOW", option.getLow());
					optionTable.setValue("HIGH", option.getHigh());
				}
				
			}
		}
	}
	
	/**
	 * 设置IS_IMPORT入参
	 * @param user
	 * @throws PresapException
	 */
	public void setImportStructure(User user,Integer page,Integer pageSize) throws PresapException {
		JCoStructure importStructure = importParameterList.getStructure("IS_IMPORT");
		if(null == importStructure) {
			throw new PresapException(ERROR_CODE.INVALID,"SAP入参结构IS_IMPORT不存在");
		}
		//设置场景
		importStructure.setValue("ZCJNAM", scene);
		//设置按钮
		importStructure.setValue("ZBNAME", buttonName);
		// A null page or pageSize leaves ZCISHU or ZCTMSL unset; a null user likewise leaves
		// ZUANEM and ZSESSION unset.
		if(null != page) {
			//设置页数
			importStructure.setValue("ZCISHU", page);
		}
		if(null != pageSize) {
			//设置每页条数
			importStructure.setValue("ZCTMSL", pageSize);
		}
		if(null != user) {
			//设置用户名
			importStructure.setValue("ZUANEM", user.getUserName());
			//设置Token
			importStructure.setValue("ZSESSION", user.getToken());
		}
	}
	
	/**
	 * 设置IT_IN入参
	 * @param updateObjects
	 * @throws PresapException
	 */
	public <T> void setUpdateObjects(List<T> updateObjects) throws PresapException {
		try {
			JCoTable inTable = importParameterList.getTable("IT_IN");
			// A null or empty list appends nothing to IT_IN.
			if(null != updateObjects && updateObjects.size() > 0) {
				//根据对象解析
				if(annotationClass.equals(SapTable.class)) {
					List<SapFieldsMapping> sapFieldsMappings = SapUtils.getFieldsMappings(clazz);
					for(int i = 0;i < updateObjects.size();i++) {
						Object object = updateObjects.get(i);
						for(SapFieldsMapping sapFieldsMapping : sapFieldsMappings) {
							String[] fieldNames = sapFieldsMapping.getFieldNames();
							Field field = sapFieldsMapping.getField();
							boolean isKey = sapFieldsMapping.isKey();
							//通过get方法取对象的值
							Method getMethod = clazz.getMethod(ValidateMethodUtil.getGetMethodName(field.getName()));
							Object value = getMethod.invoke(object);
							if(null == value && !isKey) {
								continue;
							}
							if(isKey && (null == value || StringUtils.isEmpty(value.toString()))) {
								throw new PresapException(ERROR_CODE.INVALID,"主键不能为空");
							}
							if(null != fieldNames && fieldNames.length != 0) {
								inTable.appendRow();
								inTable.setValue("ROW", i);
								inTable.setValue("FIELDNAME", fieldNames[0]);
								inTable.setValue("FIELDVALUE", value);
							}
						}
					}
				}
				
				//根据map解析
				if(annotationClass.equals(SapMap.class)) {
					// j counts only non-empty maps, so ROW numbers stay contiguous: maps [m0,
					// empty, m2] are sent as ROW 0 and 1.
					int j = 0;
					for(int i = 0;i < updateObjects.size(); i++) {
						Map<String,Object> sapFieldMap = (Map<String, Object>) updateObjects.get(i);
						if(null != sapFieldMap && !sapFieldMap.isEmpty()) {
							for(String key : sapFieldMap.keySet()) {
								Object sapField = sapFieldMap.get(key);
								if(null == sapField) {
									continue ;
								}
								// A SapResponField value supplies its own name, value and
								// description, and the map key is ignored; any other value is sent
								// under its key without FIELDDESC.
								if(SapResponField.class.isInstance(sapField)) {
									inTable.appendRow();
									inTable.setValue("ROW", j);
									inTable.setValue("FIELDNAME", ((SapResponField) sapField).getFieldName());
									inTable.setValue("FIELDVALUE", ((SapResponField) sapField).getFieldValue());
									inTable.setValue("FIELDDESC", ((SapResponField) sapField).getFieldDesc());
								}else {
									inTable.appendRow();
									inTable.setValue("ROW", j);
									inTable.setValue("FIELDNAME", key);
									inTable.setValue("FIELDVALUE", sapField);
								}
								
							}
							j ++;
						}
					}
				}
			}
			
		}catch (PresapException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL,"sap设置参数出现异常" );
		}
	}
	
	/**
	 * 执行function 解析出参
	 * @param withDesc
	 * @return
	 * @throws PresapException
	 */
	public SapResponse getResponse(Boolean withDesc) throws PresapException {
		//执行sap接口
		try {
			// Execution failures are reported as ILLEGAL without the underlying exception
			// attached.
			function.execute(destination);
		}catch (Exception e) {
			throw new PresapException(ERROR_CODE.ILLEGAL,"sap执行出现异常");
		}
		try {
			JCoParameterList output = function.getTableParameterList();
			SapResponse sapResponse = new SapResponse();
			//解析消息表
			JCoTable msgTable = output.getTable("ET_MSG");
			// The message is overwritten row by row, so the last message read is kept. The first
			// row of type E returns at once with status false and no result or total. Example:
			// rows W, E, S give E's message and status false.
			boolean loopFlag = ! msgTable.isEmpty();
			while(loopFlag) {
				String msg = (String) msgTable.getValue("MESSAGE");
				String type = (String) msgTable.getValue("TYPE");
				//有返回消息设置消息
				sapResponse.setMessage(msg);
				if("E".equals(type)) {
					//错误 
					sapResponse.setStatus(false);
					return sapResponse;
				}
				loopFlag = msgTable.nextRow();
			}
			//获取输出表
			JCoParameterList export = function.getExportParameterList();
			// Only an explicit true selects description maps; null or false selects getResultList.
			if(null != withDesc && withDesc) {
				sapResponse.setResult(getResultMapList(export));
			}else {
				sapResponse.setResult(getResultList(export));
			}
			sapResponse.setTotal(getTotal(function));
			sapResponse.setStatus(true);
			return sapResponse;
		} catch (PresapException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL,"SAP解析出现异常");
		}
	}
	
	/**
	 * 获取count字段的值
	 * @param function
	 * @return
	 */
	private Integer getTotal(JCoFunction function) {
		// Returns null when ES_EXPORT is absent, which leaves the response total null.
		JCoParameterList exportParameterList = function.getExportParameterList();
		JCoStructure exportStructure = exportParameterList.getStructure("ES_EXPORT");
		if(null != exportStructure) {
			return exportStructure.getInt("ZCOUNT");
		}
		return null;
	}

	/**
	 * 解析ET_OUT 映射字段描述和值
	 * @param output
	 * @return
	 * @throws PresapException
	 */
	private List<Map<String, SapResponField>> getResultMapList(JCoParameterList output) throws PresapException {
		try {
			JCoTable table = output.getTable("ET_OUT");
			if(null == table) {
				throw new PresapException(ERROR_CODE.INVALID,"ET_OUT表不存在");
			}
			boolean loopFlag = ! table.isEmpty();
			// ET_OUT holds one field per line; lines are grouped by ROW, and a repeated FIELDNAME
			// within one ROW overwrites the earlier entry.
			Map<String,Map<String,SapResponField>> sapResponseMap = new LinkedHashMap<String,Map<String,SapResponField>>();
			//遍历
			while(loopFlag) {
				String row = (String) table.getValue("ROW");
				String fieldName = (String) table.getValue("FIELDNAME");
				String fieldDesc = (String) table.getValue("FIELDDESC");
				Object fieldValue = table.getValue("FIELDVALUE");
				if(!sapResponseMap.containsKey(row)) {
					Map<String,SapResponField> rowMap = new HashMap<String,SapResponField>();
					sapResponseMap.put(row, rowMap);
				}
				SapResponField sapResponField = new SapResponField();
				sapResponField.setFieldName(fieldName);
				sapResponField.setFieldDesc(fieldDesc);
				sapResponField.setFieldValue(fieldValue);
				sapResponseMap.get(row).put(fieldName, sapResponField);
				loopFlag = table.nextRow();
			}
			// Insertion order is replaced by the order that MapKeyComparator gives the row keys.
			sapResponseMap = sortMapByKey(sapResponseMap);
			List<Map<String, SapResponField>> resultList = new ArrayList<Map<String,SapResponField>>();
			for(Map<String, SapResponField> value : sapResponseMap.values()) {
				resultList.add(value);
			}
			return resultList;
		}catch (PresapException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL,"SAP解析ET_OUT表出现异常");
		} 
	}
	/**
     * 使用 Map按key进行排序
     * @param sapResponseMap
     * @return
     */
    public static Map<String,Map<String,SapResponField>> sortMapByKey(Map<String,Map<String,SapResponField>> sapResponseMap) {
        // Null or empty input yields a new empty map rather than the argument.
        if (sapResponseMap == null || sapResponseMap.isEmpty()) {
            return new HashMap<String,Map<String,SapResponField>>();
        }
        // Row keys that the comparator treats as equal collapse into one entry in the TreeMap.
        Map<String,Map<String,SapResponField>> sortMap = new TreeMap<String,Map<String,SapResponField>>(new MapKeyComparator());
        sortMap.putAll(sapResponseMap);
        return sortMap;
    }
	
	/**
	 * 解析ET_OUT 转为实体类数组
	 * @param output
	 * @return
	 * @throws PresapException
	 */
	private List<Object> getResultList(JCoParameterList output) throws PresapException {
		try {
			JCoTable table = output.getTable("ET_OUT");
			if(null == table) {
				throw new PresapException(ERROR_CODE.INVALID,"ET_OUT表不存在");
			}
			
			boolean loopFlag = ! table.isEmpty();
			// Unlike getResultMapList, rows stay in the order each ROW first appears and are not
			// sorted.
			Map<String,Map<String,Object>> sapResponseMap = new LinkedHashMap<String,Map<String,Object>>();
			//遍历
			while(loopFlag) {
				String row = (String) table.getValue("ROW");
				String fieldName = (String) table.getValue("FIELDNAME");
				Object fieldValue = table.getValue("FIELDVALUE");
				if(!sapResponseMap.containsKey(row)) {
					Map<String,Object> rowMap = new HashMap<String,Object>();
					sapResponseMap.put(row, rowMap);
				}
				sapResponseMap.get(row).put(fieldName, fieldValue);
				loopFlag = table.nextRow();
			}
			
			List<Object> resultList = new ArrayList<Object>();
			//如果不是SapTable对象则不处理
			if(!annotationClass.equals(SapTable.class)) {
				for(String row : sapResponseMap.keySet()) {
					Map<String, Object> rowFields = sapResponseMap.get(row);
					for(String key : rowFields.keySet()) {
						resultList.add(rowFields.get(key));
					}
				}
				return resultList;
			}else {
				//如果为自定义的实体对象
				List<SapFieldsMapping> sapFieldsMappings = SapUtils.getFieldsMappings(clazz);
				for(String row : sapResponseMap.keySet()) {
					Object result = clazz.newInstance();
					//获取该行数据
					Map<String, Object> rowFields = sapResponseMap.get(row);
					for(SapFieldsMapping sapFieldsMapping : sapFieldsMappings) {
						String[] fieldNames = sapFieldsMapping.getFieldNames();
						Field field = sapFieldsMapping.getField();
						if(fieldNames == null || fieldNames.length == 0) {
							continue;
						}
						//映射到一个属性中
						if(fieldNames.length > 1) {
							//String 值拼接
							if(String.class.equals(field.getType())) {
								StringBuffer fieldValueBuffer = new StringBuffer();
								for(String fieldName : fieldNames) {
									fieldValueBuffer.append(Objects.toString(rowFields.get(fieldName), ""));
								}
								Method setMethod = clazz.getMethod(ValidateMethodUtil.getSetMethodName(field.getName()),
										field.getType());
								setMethod.invoke(result, fieldValueBuffer.toString());
							}
							continue;
						}
						Method setMethod = clazz.getMethod(ValidateMethodUtil.getSetMethodName(field.getName()),
								field.getType());
						// The raw SAP value goes straight to the setter, so a type mismatch
						// surfaces as the ILLEGAL exception below.
						setMethod.invoke(result, rowFields.get(fieldNames[0]));
					}
					resultList.add(result);
				}
			}
			
			return resultList;
		}catch (PresapException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new PresapException(ERROR_CODE.ILLEGAL,"SAP解析ET_OUT表出现异常" );
		}
	}
	
	
	/**
	 * The setters below store values only; replacing function or destination does not refresh
	 * importParameterList, and getResponse uses whatever function and destination are set at call
	 * time.
	 */
	public String getScene() {
		return scene;
	}
	public void setScene(String scene) {
		this.scene = scene;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getButtonName() {
		return buttonName;
	}
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	public JCoDestination getDestination() {
		return destination;
	}
	public void setDestination(JCoDestination destination) {
		this.destination = destination;
	}
	public JCoFunction getFunction() {
		return function;
	}
	public void setFunction(JCoFunction function) {
		this.function = function;
	}
	public Class getClazz() {
		return clazz;
	}
	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}
	public Class getAnnotationClass() {
		return annotationClass;
	}
	public void setAnnotationClass(Class annotationClass) {
		this.annotationClass = annotationClass;
	}

	public JCoParameterList getImportParameterList() {
		return importParameterList;
	}

	public void setImportParameterList(JCoParameterList importParameterList) {
		this.importParameterList = importParameterList;
	}
	
	
	
}
