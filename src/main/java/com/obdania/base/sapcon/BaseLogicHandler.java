package com.obdania.base.sapcon;

/**
 *
 * 基础逻辑处理父类
 */
public abstract class BaseLogicHandler {
	// 执行操作
	public abstract void handle(String fieldName, Object fieldValue);

}
