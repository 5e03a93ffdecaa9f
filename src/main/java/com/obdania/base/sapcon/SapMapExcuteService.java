/*
 * Spring service that runs SAP function calls for annotated bean classes and returns the outcome
 * as a SapResponse. The query, update and queryWithoutDesc entry points funnel into excute. excute
 * gets a PresapDestination from the injected pool for the class and button name, loads paging,
 * user, query options and update rows into it, and asks it for the response. executeMb instead
 * drives JCo directly: it reads the annotation through SapHelper, fills IT_IN, IS_IMPORT and
 * IT_OPTION, executes the function and hands it to the injected parser. Both paths catch
 * exceptions and return a message-only error response instead of throwing.
 */
package com.obdania.base.sapcon;

import com.obdania.base.beans.SapMap;
import com.obdania.base.beans.SapMapBaseBean;
import com.obdania.base.beans.SapQueryOption;
import com.obdania.base.beans.SapResponField;
import com.obdania.base.beans.SapResponse;
import com.obdania.base.beans.User;
import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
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
public class SapMapExcuteService {

    private Logger logger = Logger.getLogger("base");

    @Autowired
    private SapConnectionPool sapConnectionPool;

    @Autowired
    private IRFCResponseParser fieldMapRFCResponseParser;

    /**
     * Paging used by the overloads that take no page arguments: page 1 with 100 rows.
     */
    private Integer defaultPage = 1;

    private Integer defaultPageSize = 100;

    private String queryUserName = "";

    /**
     * Fails with NETERROR when the pool returns no destination, so callers never receive null.
     */
    private JCoDestination getJCoDestination() throws PresapException {
        JCoDestination destination = this.sapConnectionPool.getJCoDestination();
        if (null == destination) {
            throw new PresapException(ERROR_CODE.NETERROR, "SAP连接获取失败");
        }
        return destination;
    }

    /**
     * Unlike SapHelper.getImportParameterListJCoTable, this reads the function's table parameter
     * list, which is where IT_OPTION lives; a null table is reported as INVALID.
     */
    private JCoTable getTableParameterListJCoTable(JCoFunction function, String tableName) throws PresapException {
        JCoParameterList tableParameterList = function.getTableParameterList();
        JCoTable jcoTable = tableParameterList.getTable(tableName);
        if (null == jcoTable) {
            throw new PresapException(ERROR_CODE.INVALID, "SAP入参TableParameterList表" + tableName + "不存在");
        }
        return jcoTable;
    }

    /**
     * appendRow adds a row and moves the table cursor onto it, so the setValue calls that follow
     * fill that new row. This overload also writes FIELDDESC, which the other overload leaves
     * unset.
     */
    private void inJCoTableAppendRow(JCoTable table, int rowId, SapResponField sapResponField) {
        table.appendRow();
        table.setValue("ROW", rowId);
        table.setValue("FIELDNAME", sapResponField.getFieldName());
        table.setValue("FIELDVALUE", sapResponField.getFieldValue());
        table.setValue("FIELDDESC", sapResponField.getFieldDesc());
    }

    private void inJCoTableAppendRow(JCoTable table, int rowId, String fieldName, Object fieldValue) {
        table.appendRow();
        table.setValue("ROW", rowId);
        table.setValue("FIELDNAME", fieldName);
        table.setValue("FIELDVALUE", fieldValue);
    }

    /**
     * Same check as SapHelper.buttonNameValidate, but it reads buttonNames from the annotation
     * instance through SapUtils. A PresapException keeps its message; any other failure becomes
     * the generic property-access error.
     */
    private void buttonNameIsCorrect(Annotation classAnnotation, String buttonName) throws PresapException {
        try {
            // 获取类注解中配置的buttonNames
            String[] buttonNames = SapUtils.getClassAnnotationProperty(SapMap.class, classAnnotation, "buttonNames");
            // 判断buttonName与类配置是否匹配
            if (!ArrayUtils.contains(buttonNames, buttonName)) {
                logger.info("按钮名称校验不通过");
                throw new PresapException(ERROR_CODE.INVALID, "buttonName与类中配置不匹配");
            }
            logger.info("按钮名称校验通过");
        } catch (PresapException e) {
            throw e;
        } catch (Exception e) {
            throw new PresapException(ERROR_CODE.INVALID, "获取对象buttonNames属性出现异常");
        }
    }

    public SapResponse update(String buttonName, SapMapBaseBean updateObject, User user) {
        return this.update(buttonName, updateObject, null, user);
    }

    /**
     * Passes no class and no paging, so excute must derive the class from updateObject's runtime
     * class.
     */
    public SapResponse update(String buttonName, SapMapBaseBean updateObject, List<SapQueryOption> options, User user) {
        return this.excute(buttonName, null, updateObject, options, null, null, user);
    }

    /**
     * Shared path for queries and updates. A non-null updateObject replaces clazz with its runtime
     * class before the pool lookup, so the clazz argument only matters for queries. Import values
     * and options are loaded before the update rows, and only then is the response requested.
     * PresapException messages reach the caller unchanged; any other Exception is printed and
     * reported with a fixed message.
     */
    public SapResponse excute(String buttonName, Class<? extends SapMapBaseBean> clazz, SapMapBaseBean updateObject, List<SapQueryOption> options, Integer page, Integer pageSize, User user) {
        try {
            if (null != updateObject) {
                // 获取到对象的class类
                clazz = updateObject.getClass();
            }
            PresapDestination presapDestination = this.sapConnectionPool.getPresapDestination(clazz, buttonName);
            presapDestination.setImportStructure(user, page, pageSize);
            presapDestination.setSapQueryOptions(options);

            if (updateObject != null) {
                List<Map<String, SapResponField>> sapFieldMapList = updateObject.getSapFieldMapList();
                // A non-null field-map list, whose values carry name, value and description, takes
                // priority; the plain getSapMapList rows are sent only when it is null.
                if (null == sapFieldMapList) {
                    presapDestination.setUpdateObjects(updateObject.getSapMapList());
                } else {
                    presapDestination.setUpdateObjects(sapFieldMapList);
                }
            }
            return presapDestination.getResponse(true);
        } catch (PresapException e) {
            return this.errorSapResponse(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return this.errorSapResponse("SAP函数执行出现异常");
        }
    }

    public SapResponse executeMb(String buttonName, Class<? extends SapMapBaseBean> clazz, List<Map<String, Object>> mapList, List<SapQueryOption> options, Integer page, Integer pageSize, User user) {
        try {
            // 获取注解属性
            Map<String, Object> annotationPropertyMap = SapHelper.getAnnotationPropertyMap(clazz);
            // scene is written to ZCJNAM in IS_IMPORT, and method names the function to look up.
            String sapScene = (String) annotationPropertyMap.get("scene");
            String methodName = (String) annotationPropertyMap.get("method");
            // Validation runs before any destination is fetched, so a wrong button name fails
            // without contacting SAP.
            SapHelper.buttonNameValidate(annotationPropertyMap,buttonName);
            // 获取jco连接
            JCoDestination destination = this.getJCoDestination();
            // 获取function
            JCoFunction function = SapHelper.getJCoFunction(destination, methodName);
            // 获取入参表
            JCoTable jcoTable = SapHelper.getImportParameterListJCoTable(function, "IT_IN");
            // 设置IMPORT结构数据
            SapHelper.setImportStructure(function, sapScene, buttonName, user, page, pageSize);
            // 获取并设置SapQueryOption表
            JCoTable optionTable = this.getTableParameterListJCoTable(function, "IT_OPTION");
            if (null != options) {
                for (SapQueryOption option : options) {
                    SapUtils.addSapQueryOption(optionTable, option);
                }
            }
            // 设置数据
            for (Map<String, Object> map : mapList) {
                // Each map becomes one IT_IN row built from its "row", "fieldName" and
                // "fieldValue" keys, and an absent key writes null. Row numbers are taken as
                // given, without renumbering. A null mapList throws here and ends in the generic
                // error response, while null options simply add no IT_OPTION rows.
                jcoTable.appendRow();
                jcoTable.setValue("ROW", map.get("row"));
                jcoTable.setValue("FIELDNAME", map.get("fieldName"));
                jcoTable.setValue("FIELDVALUE", map.get("fieldValue"));
            }
            // 执行方法
            function.execute(destination);
            // Runs only after the function has executed; the injected parser builds the response
            // from the executed function and clazz.
            return this.fieldMapRFCResponseParser.parse(function, clazz);
        } catch (PresapException e) {
            return this.errorSapResponse(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return this.errorSapResponse("SAP函数执行出现异常");
        }
    }

    /**
     * Builds the error response returned by every catch block in this class; only the message is
     * set.
     */
    public SapResponse errorSapResponse(String msg) {
        SapResponse sapResponse = new SapResponse();
        sapResponse.setMessage(msg);
        return sapResponse;
    }

    // 使用默认分页的查询
    public SapResponse query(String buttonName, Class<? extends SapMapBaseBean> clazz, List<SapQueryOption> options, User user) {
        return this.query(buttonName, clazz, options, this.defaultPage, this.defaultPageSize, user);
    }

    /**
     * Rewrites the result, cast to a list of maps, into new maps whose keys are trimmed and
     * lower-cased; for example, " MATNR " becomes "matnr". Keys that collide after normalising
     * keep whichever value iteration visits last. A null or empty row becomes an empty map so list
     * positions stay aligned, a null result becomes an empty list, and the same response object is
     * returned.
     */
    public SapResponse sapResponseToLowerCase(SapResponse sapResponse) {
        List<Map<String, Object>> sapFieldMapList = (List<Map<String, Object>>) sapResponse.getResult();
        List<Map<String, Object>> sapFieldToLowerCaseMapList = new ArrayList<>();
        if (null != sapFieldMapList) {
            for (Map<String, Object> sapFieldMap : sapFieldMapList) {
                Map<String, Object> sapFieldToLowerMap = new HashMap<>();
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
     * Flattens each row from SapResponField values into fieldName-to-value pairs, dropping the
     * description. The new key is the field's own name, not the original map key, and duplicate
     * names keep the last one visited. Null rows become empty maps and a null result becomes an
     * empty list.
     */
    private SapResponse filterSapResponseFieldDesc(SapResponse sapResponse) {
        List<Map<String, Object>> sapFieldWithoutDescMapList = new ArrayList<>();
        List<Map<String, SapResponField>> sapFieldMapList = (List<Map<String, SapResponField>>) sapResponse.getResult();
        if (null != sapFieldMapList) {
            for (Map<String, SapResponField> sapFieldMap : sapFieldMapList) {
                Map<String, Object> sapFieldWithoutDescMap = new HashMap<>();
                if (null != sapFieldMap && !sapFieldMap.isEmpty()) {
                    for (SapResponField sapResponField : sapFieldMap.values()) {
                        sapFieldWithoutDescMap.put(sapResponField.getFieldName(), sapResponField.getFieldValue());
                    }
                }
                sapFieldWithoutDescMapList.add(sapFieldWithoutDescMap);
            }
        }
        sapResponse.setResult(sapFieldWithoutDescMapList);
        return sapResponse;
    }

    // 不含字段描述的简单查询
    public SapResponse queryWithoutDesc(String buttonName, Class<? extends SapMapBaseBean> clazz, List<SapQueryOption> options, User user) {
        return this.filterSapResponseFieldDesc(this.query(buttonName, clazz, options, this.defaultPage, this.defaultPageSize, user));
    }

    // 不含字段描述的普通查询
    public SapResponse queryWithoutDesc(String buttonName, Class<? extends SapMapBaseBean> clazz, List<SapQueryOption> options, Integer page, Integer pageSize, User user) {
        // Error responses from excute pass through the filter too, so their result is replaced as
        // well.
        return this.filterSapResponseFieldDesc(this.excute(buttonName, clazz, null, options, page, pageSize, user));
    }

    // 常规查询
    public SapResponse query(String buttonName, Class<? extends SapMapBaseBean> clazz, List<SapQueryOption> options, Integer page, Integer pageSize, User user) {
        return this.excute(buttonName, clazz, null, options, page, pageSize, user);
    }

    public SapConnectionPool getSapConnectionPool() {
        return sapConnectionPool;
    }

    /**
     * Replaces the injected pool; excute and getJCoDestination read the field on each call, so
     * every later call uses the new pool.
     */
    public void setSapConnectionPool(SapConnectionPool sapConnectionPool) {
        this.sapConnectionPool = sapConnectionPool;
    }
}
