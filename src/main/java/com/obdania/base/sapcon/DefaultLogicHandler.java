package com.obdania.base.sapcon;

/**
 *
 * 默认情况下，逻辑判定执行类
 */
public class DefaultLogicHandler extends BaseLogicHandler {

	@Override
	public void handle(String fieldName, Object fieldValue) {
		// A null fieldName only prints a message and returns without throwing. fieldValue is never
		// read.
		if (fieldName == null) {
			System.out.println("errr,the berry is NULL");
			return;
		}
	}

}
