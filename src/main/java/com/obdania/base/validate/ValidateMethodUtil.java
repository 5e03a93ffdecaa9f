/*
 * Reflection helpers for bean validation. getBeanFields gathers declared fields up the class
 * chain, and both paramsValidate and isExceptionsMatch walk that list. paramsValidate reads the
 * validateType and valueSet members of each field's annotation reflectively and passes every type
 * to a validator from ParamValidatorFactory. The remaining methods build accessor names, test
 * numeric strings and look for digit validation types.
 */
package com.obdania.base.validate;

import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.validate.beans.ParamsValidateType;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 校验与反射工具
 */
public class ValidateMethodUtil {

    /**
     * getBeanFields : 给定字段，加上类及其各级父类（至Object为止）声明的字段
     */
    public static Field[] getBeanFields(Class<?> clazz, Field[] fields) {
        // Given fields come first, then this class's own, then each superclass's in turn, so
        // subclass fields precede inherited ones. Same-named fields in two classes both appear.
        Field[] beanFields = ArrayUtils.addAll(fields, clazz.getDeclaredFields());
        Class<?> superClazz = clazz.getSuperclass();
        if (null == superClazz || Object.class.equals(superClazz)) {
            return beanFields;
        }
        return getBeanFields(superClazz, beanFields);
    }

    /**
     * getGetMethodName : resultId -> getResultId
     */
    public static String getGetMethodName(String fieldName) {
        // capitalize changes only the first character, so "URL" becomes "getURL".
        return "get" + StringUtils.capitalize(fieldName);
    }

    /**
     * getSetMethodName : resultId -> setResultId
     */
    public static String getSetMethodName(String fieldName) {
        return "set" + StringUtils.capitalize(fieldName);
    }

    /**
     * paramsValidate : 按字段上的校验注解逐一校验，不通过时抛出校验器的PresapException
     */
    public static boolean paramsValidate(Object bean, Class<? extends Annotation> annotationClass) throws PresapException {
        // A null bean gives false. A bean with no annotated fields passes and gives true.
        if (null == bean) {
            return false;
        }
        for (Field field : getBeanFields(bean.getClass(), new Field[0])) {
            Annotation annotation = field.getAnnotation(annotationClass);
            if (null == annotation) {
                continue;
            }
            try {
                // The annotation type is only known as a Class, so its members are called
                // reflectively. An annotation lacking validateType or valueSet fails with
                // NoSuchMethodException and ends as PresapException UNKNOWN.
                ParamsValidateType[] validateTypes = (ParamsValidateType[]) annotationClass.getDeclaredMethod("validateType").invoke(annotation);
                String[] valueSet = (String[]) annotationClass.getDeclaredMethod("valueSet").invoke(annotation);
                // Copied into an ArrayList because Arrays.asList is fixed-size and VALUESET may
                // need appending.
                List<ParamsValidateType> types = new ArrayList<ParamsValidateType>(Arrays.asList(validateTypes));
                // 配置了值集即校验值集
                if (valueSet.length > 0 && !types.contains(ParamsValidateType.VALUESET)) {
                    types.add(ParamsValidateType.VALUESET);
                }
                field.setAccessible(true);
                Object value = field.get(bean);
                // Validators run in annotation order, with an appended VALUESET last. A
                // PresapException from any of them is not caught here, so it stops checking of
                // this field and of all later fields.
                for (ParamsValidateType type : types) {
                    ParamValidatorFactory.getInstance().getValidator(type).validateParam(bean, annotationClass, annotation, field, value);
                }
            } catch (ReflectiveOperationException e) {
                throw new PresapException(ERROR_CODE.UNKNOWN, "字段" + field.getName() + "校验出现异常");
            }
        }
        return true;
    }

    /**
     * isExceptionsMatch : 任一"属性=值"条件在对象上成立即为true，如"option=BT"
     */
    public static boolean isExceptionsMatch(Object bean, String[] exceptions) {
        if (null == bean || null == exceptions) {
            return false;
        }
        Field[] fields = getBeanFields(bean.getClass(), new Field[0]);
        for (String exception : exceptions) {
            // The limit of 2 keeps later '=' signs in the value: "a=b=c" tests field a against
            // "b=c". Entries without '=' are skipped.
            String[] condition = exception.split("=", 2);
            if (condition.length < 2) {
                continue;
            }
            for (Field field : fields) {
                if (!field.getName().equals(condition[0].trim())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Compared as text through String.valueOf, so a null field matches "null" and
                    // an int 5 matches "5".
                    if (condition[1].trim().equals(String.valueOf(field.get(bean)))) {
                        return true;
                    }
                } catch (IllegalAccessException e) {
                    // 无法读取的属性视为不成立
                }
            }
        }
        return false;
    }

    /**
     * isRealNumber : 可带符号与小数部分的数字，如"-12.5"
     */
    public static boolean isRealNumber(String value) {
        // Digits are required on both sides of a dot: "12", "+3" and "-12.5" pass, while ".5",
        // "5.", "1e3" and "" fail.
        return null != value && value.matches("[+-]?\\d+(\\.\\d+)?");
    }

    /**
     * hasDigitLimit : 是否含有数字校验
     */
    public static boolean hasDigitLimit(ParamsValidateType[] types) {
        return ArrayUtils.contains(types, ParamsValidateType.IS_DIGIT)
                || ArrayUtils.contains(types, ParamsValidateType.EXCEPTION_IS_DIGIT);
    }
}
