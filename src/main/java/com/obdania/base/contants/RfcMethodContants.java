package com.obdania.base.contants;

/**
 *
 * 方法常量
 */
public class RfcMethodContants {

	// 保存物料记录
	public static String SAVE_MAT_RECORD = "ZRFC_SAVE_MAT_RECORD";

}
