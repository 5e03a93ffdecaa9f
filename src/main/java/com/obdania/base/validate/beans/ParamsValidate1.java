/*
 * Same members as ParamsValidate. Validators fetch attributes such as dateFormat or
 * isDigitException by name from the annotation type they are given, so either annotation works
 * with them.
 */
package com.obdania.base.validate.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamsValidate1 {

    ParamsValidateType[] validateType() default {};

    String[] notNullException() default {};

    String[] isDigitException() default {};

    String[] valueSet() default {};

    String dateFormat() default "yyyy-MM-dd HH:mm:ss";

}
