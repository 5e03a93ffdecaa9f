/*
 * Rejects a non-empty value whose toString is not a real number according to
 * ValidateMethodUtil.isRealNumber; null and empty text skip the check.
 */
package com.obdania.base.validate.impl;

import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.validate.IParamValidator;
import com.obdania.base.validate.ValidateMethodUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 必须为数字
 */
public class IsDigitValidator implements IParamValidator {
    private static class LazyHolder {
        private final static IsDigitValidator INSTANCE = new IsDigitValidator();
    }

    public static IsDigitValidator getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public <T> boolean validateParam(Object bean, Class<T> sourceClazz,
                                     Annotation annotation, Field field, Object value)
            throws PresapException {
        // Any type is read through toString, so an Integer 42 is tested as "42". True is returned
        // unless an exception is thrown.
        if (value != null && !StringUtils.isEmpty(value.toString())) {
            if(!ValidateMethodUtil.isRealNumber(value.toString())){
                String name = field.getName();
                throw new PresapException(ERROR_CODE.INVALID, "字段" + name + "必须为数字");
            }
        }
        return true;
    }

}
