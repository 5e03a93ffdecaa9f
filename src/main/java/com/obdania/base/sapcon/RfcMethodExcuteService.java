/*
 * Offers query and update entry points for SAP calls, and all of them pass through one excute
 * method. That method asks SapConnectionPool for a new PresapDestination, hands it the user and
 * paging, then the query options, then the update objects, and returns its response. Every failure
 * inside excute comes back as a SapResponse that carries only a message, so callers must check the
 * response rather than catch exceptions. The paging defaults are static and shared by every
 * instance. The private helpers fill JCo import structures and tables from @SapTable and @SapField
 * annotation data.
 */
package com.obdania.base.sapcon;

import com.obdania.base.beans.SapField;
import com.obdania.base.beans.SapQueryOption;
import com.obdania.base.beans.SapResponse;
import com.obdania.base.beans.SapTable;
import com.obdania.base.beans.User;
import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.validate.ValidateMethodUtil;
import com.obdania.base.validate.beans.ParamsValidate;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * sap调用服务
 */
@Service
public class RfcMethodExcuteService {

    /**
     * Logs under the logger name "base" rather than the class name, so its output follows whatever
     * that logger is configured to do.
     */
    private Logger logger = Logger.getLogger("base");
    /**
     * 连接池
     */
    @Autowired
    private SapConnectionPool sapConnectionPool;
    /**
     * 解析器
     */
    @Autowired
    private IRFCResponseParser defaultRFCResponseParser;
    /**
     * 字段映射解析器
     */
    @Autowired
    private IRFCResponseParser fieldMapRFCResponseParser;
    /**
     * 分页配置
     */
    private static Integer defaultPage = 1;
    /**
     * Both defaults are static, so they are shared across the JVM: every call that omits paging
     * uses page 1 and size 100 until a setter changes them.
     */
    private static Integer defaultPageSize = 100;
    /**
     * 公共查询
     */
    private String queryUserName = "";

    public static Integer getDefaultPage() {
        return defaultPage;
    }

    /**
     * Changes the default page for every later call that omits paging, on every instance, because
     * the field is static.
     */
    public static void setDefaultPage(Integer defaultPage) {
        RfcMethodExcuteService.defaultPage = defaultPage;
    }

    public static Integer getDefaultPageSize() {
        return defaultPageSize;
    }

    /**
     * Changes the default page size for every instance and every later call that omits paging.
     */
    public static void setDefaultPageSize(Integer defaultPageSize) {
        RfcMethodExcuteService.defaultPageSize = defaultPageSize;
    }

    /**
     * 获取连接
     * 
     * @throws PresapException
     */
    private JCoDestination getJCoDestination() throws PresapException {
        // The pool returns null when no SAP configuration has been registered, and that case is
        // turned into a NETERROR exception here.
        JCoDestination destination = sapConnectionPool.getJCoDestination();
        if (null == destination) {
            throw new PresapException(ERROR_CODE.NETERROR, "SAP连接获取失败");
        }
        return destination;
    }

    /**
     * 获取SAP方法
     * 
     * @param destination
     * @param methodName
     * @throws PresapException
     */
    private JCoFunction getJCoFunction(JCoDestination destination, String methodName) throws PresapException {
        // The PresapException catch rethrows the "method not found" error unchanged, so the broad
        // catch below cannot replace it. Any other repository failure becomes NETERROR with the
        // method name, and the original cause is not kept.
        try {
            JCoFunction function = destination.getRepository().getFunction(methodName);
            if (null == function) {
                throw new PresapException(ERROR_CODE.NETERROR, "SAP不存在方法" + methodName);
            }
            return function;
        } catch (PresapException pe) {
            throw pe;
        } catch (Exception e) {
            throw new PresapException(ERROR_CODE.NETERROR, "获取SAP方法" + methodName + "出现异常");
        }
    }

    /**
     * 入参IS_IMPORT
     * 
     * @param function
     * @param sapScene
     * @param buttonName
     * @param user
     * @param page
     * @param pageSize
     * @throws PresapException
     */
    private void setImportStructure(JCoFunction function, String sapScene, String buttonName, User user, Integer page,
            Integer pageSize) throws PresapException {
        // The scene and button name are always written. Page, page size and the user's name and
        // token are written only when non-null, so otherwise those IS_IMPORT fields keep their JCo
        // defaults.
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
        if (null != user) {
            importStructure.setValue("ZUANEM", user.getUserName());
            importStructure.setValue("ZSESSION", user.getToken());
        }
    }

    /**
     * 获取入参JCo表
     * 
     * @param function
     * @param tableName
     * @throws PresapException
     */
    private JCoTable getImportParameterListJCoTable(JCoFunction function, String tableName) throws PresapException {
        // Looks the table up among the import parameters and throws INVALID rather than return
        // null when the function has no such table.
        JCoParameterList importParameterList = function.getImportParameterList();
        JCoTable jcoTable = importParameterList.getTable(tableName);
        if (null == jcoTable) {
            throw new PresapException(ERROR_CODE.INVALID, "SAP入参表" + tableName + "不存在");
        }
        return jcoTable;
    }

    /**
     * 获取入参动态表
     * 
     * @param function
     * @param tableName
     * @throws PresapException
     */
    private JCoTable getTableParameterListJCoTable(JCoFunction function, String tableName) throws PresapException {
        // Same check as the import-table lookup, but against the function's table parameter list,
        // with a message that names that list.
        JCoParameterList tableParameterList = function.getTableParameterList();
        JCoTable jcoTable = tableParameterList.getTable(tableName);
        if (null == jcoTable) {
            throw new PresapException(ERROR_CODE.INVALID, "SAP入参TableParameterList表" + tableName + "不存在");
        }
        return jcoTable;
    }

    /**
     * 设置JCOTABLE
     * 
     * @param table
     * @param rowId
     * @param fieldName
     * @param fieldValue
     */
    private void inJCoTableAppendRow(JCoTable table, int rowId, String fieldName, Object fieldValue) {
        // appendRow moves the table cursor to the new row, so the setValue calls after it fill
        // that row. Each call adds exactly one ROW/FIELDNAME/FIELDVALUE entry.
        table.appendRow();
        table.setValue("ROW", rowId);
        table.setValue("FIELDNAME", fieldName);
        table.setValue("FIELDVALUE", fieldValue);

    }

    /**
     * 对象查询option条件
     * 
     * @param optionTable
     * @param option
     * @param field
     */
    private void addSapQueryOption(JCoTable optionTable, SapQueryOption option, Field field) throws PresapException {
        // Adds nothing when the option fails ParamsValidate validation, and it raises no error in
        // that case. A valid option produces one row per SAP name in the field's @SapField field()
        // array, all with the same OPTION, SIGN, LOW and HIGH. For example, a field mapped to two
        // SAP names yields two rows.
        try {
            if (ValidateMethodUtil.paramsValidate(option, ParamsValidate.class)) {
                String fieldName = option.getFieldName();
                // The null-field check runs only after validation passes, so a missing field
                // combined with an invalid option is silently ignored.
                if (null == field) {
                    throw new PresapException(ERROR_CODE.INVALID, "对象不含有字段" + fieldName);
                }
                Annotation[] annotations = field.getAnnotations();
                if (null == annotations || annotations.length == 0) {
                    throw new PresapException(ERROR_CODE.INVALID, "字段" + fieldName + "未配置SapField属性");
                } else {
                    boolean isContainsSapField = false;
                    for (Annotation annotation : annotations) {
                        if (SapField.class.isInstance(annotation)) {
                            isContainsSapField = true;
                            // The annotation's field() value is read by reflection. Any reflection
                            // failure here falls into the broad catch and becomes NETERROR.
                            Method sapFieldMethod = SapField.class.getDeclaredMethod("field");
                            String[] sapFieldNames = (String[]) sapFieldMethod.invoke(annotation);
                            for (String sapFieldName : sapFieldNames) {
                                optionTable.appendRow();
                                optionTable.setValue("FIELDNAME", sapFieldName);
                                optionTable.setValue("OPTION", option.getOption());
                                optionTable.setValue("SIGN", option.getSign());
                                optionTable.setValue("LOW", option.getLow());
                                optionTable.setValue("HIGH", option.getHigh());
                            }
                            // Only the first @SapField annotation on the field is used. The break
                            // stops the loop after it has been written out.
                            break;
                        }
                    }
                    if (!isContainsSapField) {
                        throw new PresapException(ERROR_CODE.INVALID, "字段" + fieldName + "未配置SapField属性");
                    }
                }
            }
        } catch (PresapException pe) {
            throw pe;
        } catch (Exception e) {
            throw new PresapException(ERROR_CODE.NETERROR, "SAP设置查询option条件时出现异常");
        }
    }

    /**
     * 检验buttonName是否有效
     * 
     * @param classAnnotation
     * @param buttonName
     * @throws PresapException
     */
    private void buttonNameIsCorrect(Annotation classAnnotation, String buttonName) throws PresapException {
        try {
            // ArrayUtils.contains returns false for a null array, so a missing buttonNames
            // property is reported as the same "mismatch" INVALID error.
            String[] buttonNames = SapUtils.getClassAnnotationProperty(SapTable.class, classAnnotation,
                    "buttonNames");
            if (!ArrayUtils.contains(buttonNames, buttonName)) {
                throw new PresapException(ERROR_CODE.INVALID, "buttonName与类中配置不匹配");
            }
        } catch (PresapException pe) {
            throw pe;
        } catch (Exception e) {
            throw new PresapException(ERROR_CODE.INVALID, "获取对象buttonNames属性出现异常");
        }
    }

    /**
     * Convenience overload that uses the shared static defaultPage and defaultPageSize.
     */
    public <T> SapResponse excute(String buttonName, Class<?> clazz, List<T> updateObjects, List<SapQueryOption> options,
            User user, Boolean isResponseMap) {
        return excute(buttonName, clazz, updateObjects, options, defaultPage, defaultPageSize, user, isResponseMap);
    }

    /**
     * 方法执行
     */
    public <T> SapResponse excute(String buttonName, Class<?> clazz, List<T> updateObjects, List<SapQueryOption> options,
            Integer page, Integer pageSize, User user, Boolean isResponseMap) {
        // When update objects are present, the class of the first element replaces clazz, so the
        // clazz argument is ignored. In a mixed list, the first element decides the class.
        // update() relies on this by passing null for clazz.
        try {
            if (null != updateObjects && updateObjects.size() > 0) {
                clazz = updateObjects.get(0).getClass();
            }
            PresapDestination presapDestination = sapConnectionPool.getPresapDestination(clazz, buttonName);
            // 入参
            presapDestination.setImportStructure(user, page, pageSize);
            // 属性
            presapDestination.setSapQueryOptions(options);
            // 有更新内容
            presapDestination.setUpdateObjects(updateObjects);
            // A null isResponseMap is treated the same as false, so only an explicit true asks
            // PresapDestination for the map-style response.
            if (null == isResponseMap || !isResponseMap) {
                return presapDestination.getResponse(false);
            } else {
                return presapDestination.getResponse(true);

            }
        } catch (PresapException pe) {
            return errorSapResponse(pe.getMessage());
        } catch (Exception e) {
            // Non-PresapException failures print their stack trace and return a fixed generic
            // message. Their own message is not passed to the caller.
            e.printStackTrace();
            return errorSapResponse("SAP函数执行出现异常");
        }
    }

    /**
     * RFC方法更新对象
     * 
     * @param buttonName
     * @param updateObjects
     * @param user
     */
    public <T> SapResponse update(String buttonName, List<T> updateObjects, User user) {
        // Sends no class and no options, and uses the default paging. The null isResponseMap
        // yields the non-map response.
        return excute(buttonName, null, updateObjects, null, user, null);
    }

    /**
     * RFC方法更新对象
     * 
     * @param buttonName
     * @param updateObjects
     * @param user
     * @param isResponseMap
     */
    public <T> SapResponse update(String buttonName, List<T> updateObjects, User user, boolean isResponseMap) {
        // Same as the three-argument update, but lets the caller choose the map-style response.
        return excute(buttonName, null, updateObjects, null, user, isResponseMap);
    }

    /**
     * 只更新一个对象的场景
     */
    public <T> SapResponse update(String buttonName, T updateObject, User user) {
        // updateObject must be non-null: getClass is called here, before excute's exception
        // handling, so a null raises NullPointerException to the caller.
        logger.info("[RFC更新对象]：buttonName-" + buttonName + ",class-" + updateObject.getClass());
        List<T> updateObjects = new ArrayList<T>();
        updateObjects.add(updateObject);
        return update(buttonName, updateObjects, user);
    }

    /**
     * 异常SapResponse
     */
    public SapResponse errorSapResponse(String msg) {
        // Only the message is set. Every other SapResponse field keeps whatever value its
        // constructor gives it.
        SapResponse sapResponse = new SapResponse();
        sapResponse.setMessage(msg);
        return sapResponse;
    }

    /**
     * 查询对象
     * 
     * @param buttonName
     * @param clazz
     */
    public <T> SapResponse query(String buttonName, Class<T> clazz, List<SapQueryOption> options, User user) {
        // Queries always send no update objects and request the non-map response.
        return excute(buttonName, clazz, null, options, defaultPage, defaultPageSize, user, false);
    }

    /**
     * Same as the shorter query, but with explicit paging instead of the static defaults.
     */
    public <T> SapResponse query(String buttonName, Class<T> clazz, List<SapQueryOption> options, Integer page,
            Integer pageSize, User user) {
        return excute(buttonName, clazz, null, options, page, pageSize, user, false);
    }

    /**
     * 获取sapTable注解
     * 
     * @param clazz
     */
    private <T> Annotation getSapTableAnnotation(Class<T> clazz) throws PresapException {
        // Returns the first @SapTable among the class's annotations and throws INVALID, naming the
        // class, when there is none.
        Annotation[] classAnnotations = clazz.getAnnotations();
        for (Annotation classAnnotation : classAnnotations) {
            if (SapTable.class.isInstance(classAnnotation)) {
                return classAnnotation;
            }
        }
        throw new PresapException(ERROR_CODE.INVALID, clazz.toString() + "未设置@SapTable注解");
    }

    public SapConnectionPool getSapConnectionPool() {
        return sapConnectionPool;
    }

    /**
     * Lets the pool be supplied without Spring autowiring, for example when the service is built
     * by hand.
     */
    public void setSapConnectionPool(SapConnectionPool sapConnectionPool) {
        this.sapConnectionPool = sapConnectionPool;
    }

    public IRFCResponseParser getDefaultRFCResponseParser() {
        return defaultRFCResponseParser;
    }

    public void setDefaultRFCResponseParser(IRFCResponseParser defaultRFCResponseParser) {
        this.defaultRFCResponseParser = defaultRFCResponseParser;
    }

    public IRFCResponseParser getFieldMapRFCResponseParser() {
        return fieldMapRFCResponseParser;
    }

    public void setFieldMapRFCResponseParser(IRFCResponseParser fieldMapRFCResponseParser) {
        this.fieldMapRFCResponseParser = fieldMapRFCResponseParser;
    }
}
