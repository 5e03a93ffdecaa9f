/*
 * Orders keys numerically when both are signed decimal numbers, so "2" sorts before "10" and "1.0"
 * ties with "1"; any other pair, mixed ones included, uses plain string order.
 */
package com.obdania.base.beans;

import com.obdania.base.validate.ValidateMethodUtil;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * ROW键比较器：数字按数值排序（"2"在"10"之前），其他按字符串排序。
 */
public class MapKeyComparator implements Comparator<String> {

	@Override
	public int compare(String key1, String key2) {
		if (ValidateMethodUtil.isRealNumber(key1) && ValidateMethodUtil.isRealNumber(key2)) {
			return new BigDecimal(key1).compareTo(new BigDecimal(key2));
		}
		return key1.compareTo(key2);
	}
}
