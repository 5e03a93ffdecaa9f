package com.obdania.base.intf;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Interface fields are implicitly public static final, so each formatter is one instance shared by
 * all users. Each is a SyncDateFormat, so threads format and parse through it one at a time.
 */
public interface IPresapMethodService {
	/** 时间格式化工具 yyyy-MM-dd HH:mm:ss */
	SimpleDateFormat DATE_FORMAT_NORMAL = new SyncDateFormat("yyyy-MM-dd HH:mm:ss");
	/** 时间格式化工具 yyyyMMdd */
	SimpleDateFormat DATE_FORMAT = new SyncDateFormat("yyyyMMdd");
	/** 时间格式化工具 yyyy.MM.dd */
	SimpleDateFormat DATE_FORMAT2 = new SyncDateFormat("yyyy.MM.dd");
	/** 时间格式化工具 yyyyMMddHHmmss */
	SimpleDateFormat DATE_TIME_FORMAT = new SyncDateFormat("yyyyMMddHHmmss");
	/** 时间格式化工具 yyyy-MM-dd */
	SimpleDateFormat DATE_FORMAT_NORMAL_SHOW = new SyncDateFormat("yyyy-MM-dd");

	/** 多线程共用的时间格式化工具：格式化与解析互斥 */
	class SyncDateFormat extends SimpleDateFormat {
		private static final long serialVersionUID = 1L;

		public SyncDateFormat(String pattern) {
			super(pattern);
		}

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public synchronized Date parse(String text, ParsePosition pos) {
			return super.parse(text, pos);
		}
	}
}
