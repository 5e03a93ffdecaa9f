/*
 * Fails a field whose value is null or an empty String with PresapException INVALID naming the
 * field; any other value passes and returns true.
 */
package com.obdania.base.validate.impl;

import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.validate.IParamValidator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 非空校验
 */
public class NotNullValidator implements IParamValidator {
    private static class LazyHolder {
        private final static NotNullValidator INSTANCE = new NotNullValidator();
    }

    public static NotNullValidator getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public <T> boolean validateParam(Object bean, Class<T> sourceClazz,
                                     Annotation annotation, Field field, Object value)
            throws PresapException {
        // StringUtils.isEmpty checks length only, so " " passes, and non-String values such as an
        // empty list pass once non-null.
        if (value == null || (value instanceof String && StringUtils.isEmpty((String) value))) {
            String name = field.getName();
            throw new PresapException(ERROR_CODE.INVALID, "字段" + name + "不能为空");
        }
        return true;
    }

}
