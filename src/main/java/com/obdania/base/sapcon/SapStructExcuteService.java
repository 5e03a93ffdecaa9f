/*
 * Runs a SAP RFC function chosen by a bean class's @SapMap annotation and returns the parsed
 * result. The annotation supplies the scene and the function name, and the caller's button name
 * must appear in its buttonNames. Every public query path ends in excute, which takes a
 * destination from the pool and looks up the function. It then fills the IS_IMPORT structure, adds
 * IT_OPTION rows from the query options and, for an update object, adds IT_IN rows before
 * executing and handing the function to the injected parser. Any exception inside excute becomes a
 * SapResponse carrying only a message instead of being thrown.
 */
package com.obdania.base.sapcon;

import com.obdania.base.beans.SapMap;
import com.obdania.base.beans.SapMapBaseBean;
import com.obdania.base.beans.SapQueryOption;
import com.obdania.base.beans.SapResponField;
import com.obdania.base.beans.SapResponse;
import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.sapcon.special.SNode;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SapStructExcuteService {
	private Logger logger = Logger.getLogger("base");

	@Autowired
	private SapConnectionPool sapConnectionPool;

	@Autowired
	private IRFCResponseParser specialRFCResponseParser;

	/**
	 * Page number and page size that the overloads without paging arguments pass on, so those
	 * calls write ZCISHU=1 and ZCTMSL=100.
	 */
	private Integer defaultPage = 1;

	private Integer defaultPageSize = 100;

	private String queryUserName = "";

	/**
	 * A null destination from the pool becomes a NETERROR PresapException, so excute never tries
	 * to look up a function without a connection.
	 */
	private JCoDestination getJCoDestination() throws PresapException {
		JCoDestination destination = sapConnectionPool.getJCoDestination();
		if (null == destination) {
			throw new PresapException(ERROR_CODE.NETERROR, "SAP连接获取失败");
		}
		return destination;
	}

	/**
	 * Looks the function up in the destination's repository; a missing name and any repository
	 * error both end as NETERROR.
	 */
	private JCoFunction getJCoFunction(JCoDestination destination, String methodName) throws PresapException {
		try {
			JCoFunction function = destination.getRepository().getFunction(methodName);
			if (null == function) {
				throw new PresapException(ERROR_CODE.NETERROR, "SAP不存在方法" + methodName);
			}
			return function;
		} catch (PresapException e) {
			throw e;
		} catch (Exception e) {
			throw new PresapException(ERROR_CODE.NETERROR, "获取SAP方法" + methodName + "出现异常");
		}
	}

	/**
	 * Fills the IS_IMPORT structure; page and pageSize are written only when non-null, so a null
	 * leaves whatever value the structure already holds.
	 */
	private void setImportStructure(JCoFunction function, String sapScene, String buttonName, String userName, Integer page, Integer pageSize)
			throws PresapException {
		logger.info("设置IS_IMPORT结构值sapScene=" + sapScene + "，buttonName=" + buttonName + "，userName=" + userName + "，page=" + page
				+ "，pageSize=" + pageSize);
		JCoParameterList importParameterList = function.getImportParameterList();
		JCoStructure importStructure = importParameterList.getStructure("IS_IMPORT");
		if (null == importStructure) {
			throw new PresapException(ERROR_CODE.INVALID, "SAP入参结构IS_IMPORT不存在");
		}
		importStructure.setValue("ZCJNAM", sapScene);
		importStructure.setValue("ZBNAME", buttonName);
		if (null != page) {
			importStructure.setValue("ZCISHU", page);
		}
		if (null != pageSize) {
			importStructure.setValue("ZCTMSL", pageSize);
		}
		importStructure.setValue("ZUANEM", userName);
		logger.info("IS_IMPORT结构设置成功");
	}

	/**
	 * IT_IN is taken from the import parameter list, not the table list, and receives one row per
	 * field of an update object.
	 */
	private JCoTable getImportParameterListJCoTable(JCoFunction function, String tableName) throws PresapException {
		JCoParameterList importParameterList = function.getImportParameterList();
		JCoTable jcoTable = importParameterList.getTable(tableName);
		if (null == jcoTable) {
			throw new PresapException(ERROR_CODE.INVALID, "SAP入参表" + tableName + "不存在");
		}
		return jcoTable;
	}

	private JCoTable getTableParameterListJCoTable(JCoFunction function, String tableName) throws PresapException {
		JCoParameterList tableParameterList = function.getTableParameterList();
		JCoTable jcoTable = tableParameterList.getTable(tableName);
		if (null == jcoTable) {
			throw new PresapException(ERROR_CODE.INVALID, "SAP入参TableParameterList表" + tableName + "不存在");
		}
		return jcoTable;
	}

	/**
	 * appendRow makes the new row the current one, so the setValue calls that follow fill that
	 * row; ROW groups the fields that belong to one record.
	 */
	private void inJCoTableAppendRow(JCoTable table, int rowId, SapResponField sapResponField) {
		table.appendRow();
		table.setValue("ROW", rowId);
		table.setValue("FIELDNAME", sapResponField.getFieldName());
		table.setValue("FIELDVALUE", sapResponField.getFieldValue());
		table.setValue("FIELDDESC", sapResponField.getFieldDesc());
	}

	/**
	 * Same as the variant above but leaves FIELDDESC unset, for values that have no annotation
	 * description.
	 */
	private void inJCoTableAppendRow(JCoTable table, int rowId, String fieldName, Object fieldValue) {
		table.appendRow();
		table.setValue("ROW", rowId);
		table.setValue("FIELDNAME", fieldName);
		table.setValue("FIELDVALUE", fieldValue);
	}

	public SapResponse query(String buttonName, Class<? extends SapMapBaseBean> clazz, List<SapQueryOption> options, String userName) {
		return query(buttonName, clazz, options, defaultPage, defaultPageSize, userName);
	}

	/**
	 * Rebuilds each result map with trimmed, lower-cased keys, for example " MATNR " becomes
	 * "matnr". Null or empty maps become empty maps so the list keeps its size, and a null result
	 * becomes an empty list. If two keys collapse to the same lower-case key, the one iterated
	 * last wins.
	 */
	public SapResponse sapResponseToLowerCase(SapResponse sapResponse) {
		List<Map<String, Object>> sapFieldMapList = (List<Map<String, Object>>) sapResponse.getResult();
		List<Map<String, Object>> sapFieldToLowerCaseMapList = new ArrayList<Map<String, Object>>();
		if (null != sapFieldMapList) {
			for (Map<String, Object> sapFieldMap : sapFieldMapList) {
				Map<String, Object> sapFieldToLowerMap = new HashMap<String, Object>();
				if (null != sapFieldMap && !sapFieldMap.isEmpty()) {
					for (String key : sapFieldMap.keySet()) {
						sapFieldToLowerMap.put(key.trim().toLowerCase(), sapFieldMap.get(key));
					}
				}
				sapFieldToLowerCaseMapList.add(sapFieldToLowerMap);
			}
		}
		sapResponse.setResult(sapFieldToLowerCaseMapList);
		return sapResponse;
	}

	/**
	 * Flattens each record's SNodes (as SpecialRFCResponseParser gives them) to SNode name to
	 * SNode value. The new keys come from getName.
	 */
	private SapResponse filterSapResponseFieldDesc(SapResponse sapResponse) {
		List<Map<String, Object>> sapFieldWithoutDescMapList = new ArrayList<Map<String, Object>>();
		List<List<SNode>> sapFieldMapList = (List<List<SNode>>) sapResponse.getResult();
		if (null != sapFieldMapList) {
			for (List<SNode> sapFieldMap : sapFieldMapList) {
				Map<String, Object> sapFieldWithoutDescMap = new HashMap<String, Object>();
				if (null != sapFieldMap && !sapFieldMap.isEmpty()) {
					for (SNode sNode : sapFieldMap) {
						// If two SNodes share a name, the later one in the list overwrites the
						// earlier value.
						sapFieldWithoutDescMap.put(sNode.getName(), sNode.getValue());
					}
				}
				sapFieldWithoutDescMapList.add(sapFieldWithoutDescMap);
			}
		}
		sapResponse.setResult(sapFieldWithoutDescMapList);
		return sapResponse;
	}

	public SapResponse queryWithoutDesc(String buttonName, Class<? extends SapMapBaseBean> clazz, List<SapQueryOption> options, String userName) {
		return filterSapResponseFieldDesc(query(buttonName, clazz, options, defaultPage, defaultPageSize, userName));
	}

	/**
	 * Returns the first class annotation that is a SapMap; a class without one fails with INVALID
	 * before any SAP call is made.
	 */
	private Annotation getSapMapAnnotation(Class<? extends SapMapBaseBean> clazz) throws PresapException {
		Annotation[] classAnnotations = clazz.getAnnotations();
		for (Annotation classAnnotation : classAnnotations) {
			if (SapMap.class.isInstance(classAnnotation)) {
				return classAnnotation;
			}
		}
		throw new PresapException(ERROR_CODE.INVALID, clazz.toString() + "未设置@SapMap注解");
	}

	public SapResponse queryWithoutDesc(String buttonName, Class<? extends SapMapBaseBean> clazz, List<SapQueryOption> options, Integer page,
			Integer pageSize, String userName) {
		return filterSapResponseFieldDesc(excute(buttonName, clazz, null, options, page, pageSize, userName));
	}

	public SapResponse query(String buttonName, Class<? extends SapMapBaseBean> clazz, List<SapQueryOption> options, Integer page, Integer pageSize,
			String userName) {
		return excute(buttonName, clazz, null, options, page, pageSize, userName);
	}

	/**
	 * ArrayUtils.contains returns false for a null buttonNames array, so a class with no
	 * configured names rejects every button.
	 */
	private void buttonNameIsCorrect(Annotation classAnnotation, String buttonName) throws PresapException {
		try {
			String[] buttonNames = SapUtils.<String[]> getClassAnnotationProperty(SapMap.class, classAnnotation, "buttonNames");
			if (ArrayUtils.contains(buttonNames, buttonName)) {
				logger.info("按钮名称校验通过");
				return;
			} else {
				logger.info("按钮名称校验不通过");
				throw new PresapException(ERROR_CODE.INVALID, "buttonName与类中配置不匹配");
			}
		} catch (PresapException e) {
			throw e;
		} catch (Exception e) {
			throw new PresapException(ERROR_CODE.INVALID, "获取对象buttonNames属性出现异常");
		}
	}

	/**
	 * Gets its result by validating the annotation and button, preparing the call's parameters,
	 * executing once and letting specialRFCResponseParser build the response from the executed
	 * function and the class.
	 */
	public SapResponse excute(String buttonName, Class<? extends SapMapBaseBean> clazz, SapMapBaseBean updateObject, List<SapQueryOption> options,
			Integer page, Integer pageSize, String userName) {
		try {

			// The update object's runtime class replaces clazz, so the annotation and the parser
			// always follow the concrete object.
			if (null != updateObject) {
				clazz = updateObject.getClass();
			}
			Annotation classAnnotation = getSapMapAnnotation(clazz);
			String sapScene = SapUtils.<String> getClassAnnotationProperty(SapMap.class, classAnnotation, "scene");
			String methodName = SapUtils.<String> getClassAnnotationProperty(SapMap.class, classAnnotation, "method");
			logger.info("[RFC更新对象]：sapScene-" + sapScene + ",methodName-" + methodName + ",buttonName-" + buttonName);
			buttonNameIsCorrect(classAnnotation, buttonName);
			JCoDestination destination = this.getJCoDestination();
			JCoFunction function = this.getJCoFunction(destination, methodName);
			final JCoTable table = this.getImportParameterListJCoTable(function, "IT_IN");
			this.setImportStructure(function, sapScene, buttonName, userName, page, pageSize);
			JCoTable optionTable = this.getTableParameterListJCoTable(function, "IT_OPTION");
			// A null options list leaves IT_OPTION empty; addSapQueryOption silently skips an
			// option that fails validation.
			if (null != options) {
				for (SapQueryOption option : options) {
					SapUtils.addSapQueryOption(optionTable, option);
				}
			}
			if (updateObject != null) {
				// 获取该对象里的所以字段及字段值,使用注解了的构建SapResponField对象
				List<Map<String, SapResponField>> sapFieldMapList = updateObject.getSapFieldMapList();
				if (null == sapFieldMapList) {// 未加注解，使用解析值
					List<Map<String, Object>> sapMapList = updateObject.getSapMapList();
					if (null != sapMapList) {
						// The row id is the map's position in the list, so two maps with three
						// keys each give six rows with ROW values 0,0,0,1,1,1.
						for (int i = 0; i < sapMapList.size(); i++) {
							Map<String, Object> sapFieldMap = sapMapList.get(i);
							if (null != sapFieldMap && !sapFieldMap.isEmpty()) {
								for (String key : sapFieldMap.keySet()) {
									this.inJCoTableAppendRow(table, i, key, sapFieldMap.get(key));
								}
							}
						}
					}
				} else {// 加了注解，使用注解值
					for (int i = 0; i < sapFieldMapList.size(); i++) {
						Map<String, SapResponField> sapFieldMap = sapFieldMapList.get(i);
						if (null != sapFieldMap && !sapFieldMap.isEmpty()) {
							for (SapResponField sapResponField : sapFieldMap.values()) {
								// Null fields add no row, but the remaining fields keep their
								// record's index i.
								if (null == sapResponField) {
									continue;
								}
								this.inJCoTableAppendRow(table, i, sapResponField);
							}
						}
					}
				}
			}
			// The parser reads results only after this call, so it must come after all parameters
			// are set.
			function.execute(destination);
			return specialRFCResponseParser.parse(function, clazz);
		} catch (PresapException e) {
			return errorSapResponse(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return errorSapResponse("SAP函数执行出现异常");
		}
	}

	/**
	 * Sets only the message; every other response field keeps its default.
	 */
	public SapResponse errorSapResponse(String msg) {
		SapResponse sapResponse = new SapResponse();
		sapResponse.setMessage(msg);
		return sapResponse;
	}

	public SapConnectionPool getSapConnectionPool() {
		return sapConnectionPool;
	}

	/**
	 * Lets the injected pool be replaced, which changes where getJCoDestination takes connections
	 * from.
	 */
	public void setSapConnectionPool(SapConnectionPool sapConnectionPool) {
		this.sapConnectionPool = sapConnectionPool;
	}
}
