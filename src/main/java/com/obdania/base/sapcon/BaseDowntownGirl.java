package com.obdania.base.sapcon;

/**
 *
 * 基础逻辑处理父类
 */
public abstract class BaseDowntownGirl {
	// 执行操作
	public abstract void pickupBerry(String berryName, Object presapMap);

}
