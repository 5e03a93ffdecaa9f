package com.obdania.base.validate;

import com.obdania.base.exception.PresapException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * @Description: 校验统一接口
 */
public interface IParamValidator {

    /**
     *
     * validateParam :校验
     */
    <T> boolean validateParam(Object bean, Class<T> sourceClazz, Annotation annotation, Field field, Object value) throws PresapException;
}
