package com.obdania.base.sapcon;

/**
 *
 * 默认情况下，逻辑判定执行类
 */
public class DefaultDowntownGirl extends BaseDowntownGirl {

	@Override
	public void pickupBerry(String berryName, Object presapMap) {
		// A null berryName only prints a message and returns without throwing. presapMap is never
		// read.
		if (berryName == null) {
			System.out.println("errr,the berry is NULL");
			return;
		}
	}

}
