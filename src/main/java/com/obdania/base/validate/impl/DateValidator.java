/*
 * Checks that a non-empty field value, read through toString, parses completely under the pattern
 * in the annotation's dateFormat attribute; null or empty values pass. The pattern is read
 * reflectively, and a reflection failure skips the check, so the value passes.
 */
package com.obdania.base.validate.impl;

import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.validate.IParamValidator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 时间校验
 */
public class DateValidator implements IParamValidator {
    private static class LazyHolder {
        private final static DateValidator INSTANCE = new DateValidator();
    }

    public static DateValidator getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public <T> boolean validateParam(Object bean, Class<T> sourceClazz,
                                     Annotation annotation, Field field, Object value)
            throws PresapException {
        if (value != null && !StringUtils.isEmpty(value.toString())) {
            try {
                Method dateFormatMethod = sourceClazz.getDeclaredMethod("dateFormat");
                // The annotation type, passed as sourceClazz, must declare dateFormat;
                // ParamsValidate defaults it to yyyy-MM-dd HH:mm:ss.
                String format = (String) dateFormatMethod.invoke(annotation);
                try {
                    // A new formatter is made per call because this validator is shared. Parsing
                    // is strict and must use the whole value, so "2020-13-01 00:00:00" and a
                    // trailing extra text are rejected. An invalid pattern also lands in the catch
                    // below.
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    sdf.setLenient(false);
                    ParsePosition position = new ParsePosition(0);
                    sdf.parse(value.toString(), position);
                    // parse stops where the text stops matching. For "2020-01-01 10:00:00Z" the
                    // index ends at 19 against a length of 20, and a value that does not parse at
                    // all leaves it at 0; both are rejected, and the ParseException is caught just
                    // below.
                    if (position.getIndex() != value.toString().length()) {
                        throw new ParseException(value.toString(), position.getErrorIndex());
                    }
                } catch (Exception e) {
                    String name = field.getName();
                    throw new PresapException(ERROR_CODE.INVALID, "字段" + name + "必须为" + format
                            + "格式的时间");
                }
            } catch (NoSuchMethodException | SecurityException
                    | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            }
        }
        // Passing values and skipped checks both return true.
        return true;
    }

}
