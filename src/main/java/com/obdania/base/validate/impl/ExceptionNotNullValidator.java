/*
 * Requires a value only when the bean meets one of the condition strings in the annotation's
 * notNullException attribute, as checked by ValidateMethodUtil.isExceptionsMatch. A failing value
 * raises PresapException INVALID naming the field and the joined conditions.
 */
package com.obdania.base.validate.impl;

import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.validate.IParamValidator;
import com.obdania.base.validate.ValidateMethodUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 当特殊情况不能为空
 */
public class ExceptionNotNullValidator implements IParamValidator {
    private static class LazyHolder {
        private final static ExceptionNotNullValidator INSTANCE = new ExceptionNotNullValidator();
    }

    public static ExceptionNotNullValidator getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public <T> boolean validateParam(Object bean, Class<T> sourceClazz, Annotation annotation, Field field, Object value)
            throws PresapException {
        try {
            Method exceptionMethod = sourceClazz.getDeclaredMethod("notNullException");
            String[] exceptions = (String[]) exceptionMethod.invoke(annotation);
            if (ValidateMethodUtil.isExceptionsMatch(bean, exceptions)) {
                // Null always fails and an empty String fails, but other types are only
                // null-checked, so an empty collection passes.
                if (value == null || (value instanceof String && StringUtils.isEmpty((String) value))) {
                    String name = field.getName();
                    throw new PresapException(ERROR_CODE.INVALID, "在" + StringUtils.join(exceptions, "或") + "的情况下，字段" + name + "不能为空");
                }
            }
        } catch (NoSuchMethodException | SecurityException
                | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
        }
        // False comes back whenever nothing is thrown, whether the value passed, the condition did
        // not match or reflection failed, so the outcome shows only through the exception.
        return false;
    }

}
