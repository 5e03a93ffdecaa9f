package com.obdania.base.intf;

import java.text.SimpleDateFormat;

/**
 * Interface fields are implicitly public static final, so each formatter is one instance shared by
 * all users.
 */
public interface IPresapMethodService {
	/** 时间格式化工具 yyyy-MM-dd HH:mm:ss */
	SimpleDateFormat DATE_FORMAT_NORMAL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** 时间格式化工具 yyyyMMdd */
	SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	/** 时间格式化工具 yyyy.MM.dd */
	SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy.MM.dd");
	/** 时间格式化工具 yyyyMMddHHmmss */
	SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	/** 时间格式化工具 yyyy-MM-dd */
	SimpleDateFormat DATE_FORMAT_NORMAL_SHOW = new SimpleDateFormat("yyyy-MM-dd");
}
