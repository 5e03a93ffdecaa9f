/*
 * Static helpers that prepare an SAP JCo function call from a class's @SapMap or @SapTable
 * annotation. getAnnotationPropertyMap reads the annotation's zero-argument methods into a
 * name-to-value map, and buttonNameValidate then checks a requested button name against that map.
 * getJCoFunction looks the function up in the destination's repository.
 * getImportParameterListJCoTable and setImportStructure then read and fill that function's import
 * parameter list, so the function must be fetched first. Failures surface as PresapException with
 * an error code; objectToMap is the only method that declares another checked exception.
 */
package com.obdania.base.sapcon;

import com.obdania.base.beans.SapMap;
import com.obdania.base.beans.SapTable;
import com.obdania.base.beans.User;
import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

public class SapHelper {
    private static Logger logger = Logger.getLogger(SapHelper.class);

    /**
     * Returns the first annotation in clazz.getAnnotations() that is a SapMap or a SapTable. If a
     * class carries both, the array's order decides which one wins, and a class with neither fails
     * with INVALID.
     */
    private static Annotation getSapMapAnnotation(Class clazz) throws PresapException {
        Annotation[] classAnnotations = clazz.getAnnotations();
        for (Annotation classAnnotation : classAnnotations) {
            if (SapMap.class.isInstance(classAnnotation)) {
                return classAnnotation;
            } else if (SapTable.class.isInstance(classAnnotation)) {
                return classAnnotation;
            }
        }
        throw new PresapException(ERROR_CODE.INVALID, clazz.toString() + "未设置@SapMap或@SapTable注解");
    }

    /**
     * Passes only when the map's buttonNames entry, expected to be a String[], contains buttonName
     * by equals. A missing entry gives a null array, which ArrayUtils.contains treats as empty, so
     * it fails with the mismatch error. A non-array value fails the cast and is rewrapped with the
     * property-access message.
     */
    public static void buttonNameValidate(Map<String,Object> annotationPropertyMap,String buttonName) throws PresapException{
        try {
            // 获取类中配置的buttonNames
            String[] buttonNames = (String[]) annotationPropertyMap.get("buttonNames");
            // 判断buttonName与类配置是否匹配
            if (!ArrayUtils.contains(buttonNames, buttonName)) {
                logger.info("按钮名称校验不通过");
                throw new PresapException(ERROR_CODE.INVALID, "buttonName与类中配置不匹配");
            }

        } catch (PresapException e) {
            // Rethrown unchanged so the mismatch error keeps its own message instead of being
            // replaced by the generic one below.
            throw e;
        } catch (Exception e) {
            throw new PresapException(ERROR_CODE.INVALID, "获取对象buttonNames属性出现异常");
        }
    }

    /**
     * Copies every field declared directly on obj's runtime class into a map keyed by field name,
     * including private and static fields but not inherited ones. setAccessible is what allows
     * private fields to be read, and a null obj fails with NullPointerException.
     */
    public static Map<String, Object> objectToMap(Object obj) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>();
        Class<?> clazz = obj.getClass();
        System.out.println(clazz);
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            String fieldName = field.getName();
            Object value = field.get(obj);
            map.put(fieldName, value);
        }
        return map;
    }

    public static Map<String, Object> getAnnotationPropertyMap(Class clazz) throws PresapException {
        try {
            // 获取注解
            Annotation annotation = getSapMapAnnotation(clazz);

            // 获取该注解下面的所有方法
            Method[] declaredMethods = annotation.getClass().getDeclaredMethods();
            Map<String, Object> annotationPropertyMap = new HashMap<String, Object>();
            // On the JDK the annotation's runtime class is a proxy, so its declared methods
            // include the member accessors plus methods such as toString, hashCode and
            // annotationType. The zero-parameter filter drops equals, and each remaining method is
            // stored under its own name; for example, a member scene() becomes key "scene".
            for (Method declaredMethod : declaredMethods) {
                // 判断方法是否有参数
                Class<?>[] parameterTypes = declaredMethod.getParameterTypes();
                if (null == parameterTypes || parameterTypes.length <= 0) {
                    String propertyName = declaredMethod.getName();
                    Object propertyValue = declaredMethod.invoke(annotation);
                    annotationPropertyMap.put(propertyName, propertyValue);
                }
            }
            // Written after the loop, so it would replace a member named annotationClass. It holds
            // the annotation type (SapTable or SapMap), not the proxy class.
            annotationPropertyMap.put("annotationClass", annotation.annotationType());
            return annotationPropertyMap;
        } catch (PresapException e) {
            throw e;
        } catch (Exception e) {
            // Any reflection failure, such as an accessor that cannot be invoked, is reported as
            // UNKNOWN. The missing-annotation error from getSapMapAnnotation passes through
            // unchanged via the catch above.
            throw new PresapException(ERROR_CODE.UNKNOWN, "注解对象获取属性map失败");
        }
    }

    public static JCoFunction getJCoFunction(JCoDestination destination, String methodName) throws PresapException{
        try {

            JCoFunction function = destination.getRepository().getFunction(methodName);
            // A null lookup result becomes a missing-function error. Repository or connection
            // exceptions are logged, printed and also mapped to NETERROR below.
            if (null == function) {
                throw new PresapException(ERROR_CODE.NETERROR, "SAP不存在方法" + methodName);
            }
            return function;
        } catch (PresapException e) {
            throw e;
        } catch (Exception e) {

            logger.info("出现异常，打印异常错误：" + e.getMessage());
            e.printStackTrace();
            throw new PresapException(ERROR_CODE.NETERROR, "获取SAP方法" + methodName + "出现异常");
        }
    }

    public static JCoTable getImportParameterListJCoTable(JCoFunction function,String tableName) throws PresapException{
        // Reads from the import parameter list, not the table parameter list, and reports a null
        // table as INVALID.
        JCoParameterList importParameterList = function.getImportParameterList();
        JCoTable jcoTable = importParameterList.getTable(tableName);
        if (null == jcoTable) {
            throw new PresapException(ERROR_CODE.INVALID, "SAP入参表" + tableName + "不存在");
        }
        return jcoTable;
    }

    /**
     * Fills the IS_IMPORT structure: scene and button name always, page and pageSize only when
     * non-null, and user name and token only when user is non-null. A skipped field keeps whatever
     * value the structure already holds. The log prints user through its toString rather than its
     * user name.
     */
    public static void setImportStructure(JCoFunction function,String sapScene,String buttonName,User user,Integer page,Integer pageSize) throws PresapException{
        logger.info("设置IS_IMPORT结构值" +
                "sapScene=" + sapScene + "，" +
                "buttonName=" + buttonName + "，" +
                "userName=" + user + "，" +
                "page=" + page + "，" +
                "pageSize=" + pageSize
        );
        JCoParameterList importParameterList = function.getImportParameterList();
        JCoStructure importStructure = importParameterList.getStructure("IS_IMPORT");
        if (null == importStructure) {
            throw new PresapException(ERROR_CODE.INVALID, "SAP入参结构IS_IMPORT不存在");
        }
        // 设置基本数据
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
        logger.info("IS_IMPORT结构设置成功");
    }

}
