package com.obdania.base.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <h2>单据注解类，封装SAP单据所需字段。</h2>
 * <hr>
 * 
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface SapMap {
	/** 引入表名 */
	String scene();

	/** 场景描述 */
	String sceneDesc();

	/** 方法集 */
	String method();

	/** 可用按钮 */
	String[] buttonNames();
}
