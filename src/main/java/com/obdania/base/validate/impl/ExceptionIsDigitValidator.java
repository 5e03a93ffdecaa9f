/*
 * Enforces the number rule only when the bean meets one of the condition strings in the
 * annotation's isDigitException attribute, as judged by ValidateMethodUtil.isExceptionsMatch. Null
 * values pass; other values are tested through toString with isRealNumber.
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
 * @Description: 当特定情况必须为数字
 */
public class ExceptionIsDigitValidator implements IParamValidator {
    private static class LazyHolder {
        private final static ExceptionIsDigitValidator INSTANCE = new ExceptionIsDigitValidator();
    }
    public static  ExceptionIsDigitValidator getInstance(){
        return LazyHolder.INSTANCE;
    }

    @Override
    public <T> boolean validateParam(Object bean, Class<T> sourceClazz,
                                     Annotation annotation, Field field, Object value) throws PresapException {
        try {
            Method exceptionMethod = sourceClazz.getDeclaredMethod("isDigitException");
            String[] exceptions = (String[]) exceptionMethod.invoke(annotation);
            if(ValidateMethodUtil.isExceptionsMatch(bean, exceptions)){
                if(value!=null && !ValidateMethodUtil.isRealNumber(value.toString())){
                    String name = field.getName();
                    // The message joins the conditions with 或, so conditions {"a","b"} read
                    // 在a或b情况下.
                    throw new PresapException(ERROR_CODE.INVALID,"在"+StringUtils.join(exceptions, "或")+"情况下，字段"+name+"必须为数字");
                }
            }
        } catch (NoSuchMethodException | SecurityException
                | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
        }
        // Reflection failures are swallowed and the field passes; true is returned whenever
        // nothing is thrown.
        return true;
    }

}
