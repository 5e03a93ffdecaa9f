/*
 * Field annotation kept at runtime, listing one or more SAP field names, with an optional relation
 * table, key flag and description; isKey defaults to false and the strings default to empty.
 */
package com.obdania.base.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <h2>Sap字段注解，封装表字段内容。</h2>
 * <hr>
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface SapField {
	String[] field();

	String relationTable() default "";

	boolean isKey() default false;

	String discrible() default "";
}
