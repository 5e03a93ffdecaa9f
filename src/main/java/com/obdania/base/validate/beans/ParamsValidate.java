/*
 * Runtime field annotation naming which checks apply, plus what they read: condition strings, an
 * allowed value set and a date pattern.
 */
package com.obdania.base.validate.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 新校验注解
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamsValidate {

    ParamsValidateType[] validateType() default {};

    String[] notNullException() default {};

    String[] isDigitException() default {};

    String[] valueSet() default {};

    String dateFormat() default "yyyy-MM-dd HH:mm:ss";

}
