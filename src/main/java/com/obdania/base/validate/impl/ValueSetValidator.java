/*
 * Checks that a field value belongs to the set of entries given by a validation annotation,
 * throwing PresapException when it does not. validateParam reads the annotation's validateType and
 * valueSet members by reflection, then compares the value against each entry in order. An entry
 * containing X together with a comparison sign is treated as a numeric range, and any other entry
 * as an exact string. The first entry that matches ends the search. Callers share one instance
 * from getInstance, and the validator holds no state of its own.
 */
package com.obdania.base.validate.impl;

import com.obdania.base.exception.PresapException;
import com.obdania.base.exception.PresapException.ERROR_CODE;
import com.obdania.base.validate.IParamValidator;
import com.obdania.base.validate.ValidateMethodUtil;
import com.obdania.base.validate.beans.ParamsValidateType;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements IParamValidator for the value-set rule; it keeps no fields, so the shared instance
 * can serve concurrent calls.
 */
public class ValueSetValidator implements
        IParamValidator
{
    
    /**
     * Holder idiom: the JVM creates INSTANCE only when this nested class is first initialised,
     * which happens on the first getInstance call, and class initialisation runs once even under
     * concurrent access.
     */
    private static class LazyHolder
    {
        private static final ValueSetValidator INSTANCE = new ValueSetValidator();
    }
    
    /**
     * Returns the same lazily created instance on every call.
     */
    public static ValueSetValidator getInstance()
    {
        return LazyHolder.INSTANCE;
    }
    
    /**
     * Returns true whenever no mismatch is found, including when the annotation lacks the expected
     * members or reflection fails. A mismatch is signalled only by the thrown exception, never by
     * a false result.
     */
    @Override
    public <T> boolean validateParam(Object obj, Class<T> clazz,
            Annotation annotation, Field field, Object value)
                    throws PresapException
    {
        try
        {
            // Both members are looked up on clazz and invoked on annotation, so clazz must be the
            // annotation's own type; a missing member raises NoSuchMethodException and skips
            // validation entirely.
            Method validateTypeMethod = clazz.getDeclaredMethod("validateType");
            Method valueSetMethod = clazz.getDeclaredMethod("valueSet");
            ParamsValidateType[] types = (ParamsValidateType[]) validateTypeMethod
                    .invoke(annotation);
            String[] defaultValueSet = (String[]) valueSetMethod
                    .invoke(annotation);
            // Validation runs only for a non-empty value set and a present value; null and the
            // empty string are accepted here, leaving required-value checks to other validators.
            if (defaultValueSet != null && defaultValueSet.length > 0
                    && value != null
                    && (!(value instanceof String) || !StringUtils
                            .isEmpty((String) value)))
            {
                // Stays false until some entry matches; an exact entry can only set it to true,
                // while a range entry sets it from scratch.
                boolean isMatch = false;
                for (String defaultValue : defaultValueSet)
                {
                    // A range entry such as "0<=X<=100" needs both the X placeholder and a
                    // comparison sign; an entry with X but no sign is compared as plain text.
                    if (defaultValue.contains("X")
                            && (defaultValue.contains(">")
                                    || defaultValue.contains("<")))
                    {
                        // Without a digit limit among the types, a range entry matches any value
                        // unchecked. With one, a value that is not a number does not match it.
                        isMatch = !ValidateMethodUtil.hasDigitLimit(types)
                                || ValidateMethodUtil.isRealNumber(value.toString());
                        if (isMatch && ValidateMethodUtil.hasDigitLimit(types))
                        {
                            // Splitting "0<=X<=100" on X gives "0<=" and "<=100", one bound per
                            // piece; for "X<=5" the leading piece is empty, matches no operator
                            // and is ignored, and trailing empty pieces are dropped by split.
                            String[] valueConditions = defaultValue.split("X");
                            for (String valueCondition : valueConditions)
                            {
                                // The two-character operators are tested before their
                                // one-character forms because a piece containing ">=" also
                                // contains ">"; reversing the order would treat inclusive bounds
                                // as strict.
                                if (valueCondition.contains(">=")) // strValue>=100
                                {
                                    // A sign after the number means the bound is written first, so
                                    // "100>=" is an upper limit; a sign at index 0, as in ">=100",
                                    // makes the number a lower limit.
                                    if (valueCondition.indexOf(">=") > 0) // 100>=strValue
                                    {
                                        String maxValueStr = valueCondition
                                                .replace(">=", "");
                                        // A non-numeric bound throws NumberFormatException, an
                                        // IllegalArgumentException, so the catch below lets the
                                        // value pass.
                                        if (!StringUtils.isEmpty(maxValueStr)
                                                && Double.parseDouble(
                                                        maxValueStr) < Double
                                                                .parseDouble(
                                                                        value.toString()))
                                        {
                                            // Any failed bound rejects the entry and stops
                                            // checking its remaining pieces; the outer loop then
                                            // moves on to the next entry.
                                            isMatch = false;
                                            break;
                                        }
                                    }
                                    else
                                    {
                                        String minValueStr = valueCondition
                                                .replace(">=", "");
                                        if (!StringUtils.isEmpty(minValueStr)
                                                && Double.parseDouble(
                                                        minValueStr) > Double
                                                                .parseDouble(
                                                                        value.toString()))
                                        {
                                            isMatch = false;
                                            break;
                                        }
                                    }
                                }
                                else if (valueCondition.contains(">")) // strValue>100
                                {
                                    // For "100>" the value must be strictly less than 100, so a
                                    // value of 100 fails since 100 <= 100.
                                    if (valueCondition.indexOf(">") > 0) // 100>strValue
                                    {
                                        String maxValueStr = valueCondition
                                                .replace(">", "");
                                        if (!StringUtils.isEmpty(maxValueStr)
                                                && Double.parseDouble(
                                                        maxValueStr) <= Double
                                                                .parseDouble(
                                                                        value.toString()))
                                        {
                                            isMatch = false;
                                            break;
                                        }
                                    }
                                    else
                                    {
                                        String minValueStr = valueCondition
                                                .replace(">", "");
                                        // For ">100" the value must be strictly greater, so 100
                                        // fails while 100.5 passes.
                                        if (!StringUtils.isEmpty(minValueStr)
                                                && Double.parseDouble(
                                                        minValueStr) >= Double
                                                                .parseDouble(
                                                                        value.toString()))
                                        {
                                            isMatch = false;
                                            break;
                                        }
                                    }
                                }
                                else if (valueCondition.contains("<=")) // strValue<=100
                                {
                                    // Mirrors the ">=" case with the sides swapped: "0<=" is a
                                    // lower limit and "<=100" an upper limit. With "0<=X<=100" and
                                    // value 150, the first piece passes and the second fails
                                    // because 100 < 150.
                                    if (valueCondition.indexOf("<=") > 0) // 100<=strValue
                                    {
                                        String minValueStr = valueCondition
                                                .replace("<=", "");
                                        if (!StringUtils.isEmpty(minValueStr)
                                                && Double.parseDouble(
                                                        minValueStr) > Double
                                                                .parseDouble(
                                                                        value.toString()))
                                        {
                                            isMatch = false;
                                            break;
                                        }
                                    }
                                    else
                                    {
                                        String maxValueStr = valueCondition
                                                .replace("<=", "");
                                        if (!StringUtils.isEmpty(maxValueStr)
                                                && Double.parseDouble(
                                                        maxValueStr) < Double
                                                                .parseDouble(
                                                                        value.toString()))
                                        {
                                            isMatch = false;
                                            break;
                                        }
                                    }
                                }
                                else if (valueCondition.contains("<")) // strValue<100
                                {
                                    // "10<" is a strict lower limit, so 10 fails; "<10" is a
                                    // strict upper limit, so 10 fails there as well.
                                    if (valueCondition.indexOf("<") > 0) // 100<strValue
                                    {
                                        String minValueStr = valueCondition
                                                .replace("<", "");
                                        if (!StringUtils.isEmpty(minValueStr)
                                                && Double.parseDouble(
                                                        minValueStr) >= Double
                                                                .parseDouble(
                                                                        value.toString()))
                                        {
                                            isMatch = false;
                                            break;
                                        }
                                    }
                                    else
                                    {
                                        String maxValueStr = valueCondition
                                                .replace("<", "");
                                        if (!StringUtils.isEmpty(maxValueStr)
                                                && Double.parseDouble(
                                                        maxValueStr) <= Double
                                                                .parseDouble(
                                                                        value.toString()))
                                        {
                                            isMatch = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Exact entries compare against toString, so a number like 1 matches the
                        // entry "1" only if its string form is exactly "1" and not "1.0".
                        if (defaultValue.equals(value.toString()))
                        {
                            isMatch = true;
                        }
                    }
                    // A matching entry decides, so a later entry cannot reset the match.
                    if (isMatch)
                    {
                        break;
                    }
                }
                // Reached only after every entry has been tried without a match.
                if (!isMatch)
                {
                    String fieldName = field.getName();
                    // The message names the field and lists all entries, joined by commas, inside
                    // square brackets.
                    throw new PresapException(ERROR_CODE.INVALID, "字段" + fieldName
                            + "的值必须在["
                            + StringUtils.join(defaultValueSet, ",") + "]之内");
                }
            }
        }
        catch (NoSuchMethodException | SecurityException
                | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e)
        {
            // do nothing
        }
        // Reached after a match, after a skipped check, or after a swallowed reflection or parsing
        // exception.
        return true;
    }
    
}
