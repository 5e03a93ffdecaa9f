/*
 * Method annotation kept at runtime, carrying a table name in value and a version string that
 * defaults to 1.0 when left out.
 */
package com.obdania.base.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 方法注解，封装方法属性。
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface PresapMethod {
	/**
	 * 表名字
	 */
	String value();

	String version() default "1.0";
}
