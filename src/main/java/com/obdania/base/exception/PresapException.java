/*
 * Checked exception that carries a string code alongside the usual message. ERROR_CODE lists the
 * codes, such as 200 for success and 10006 for an empty result set.
 */
package com.obdania.base.exception;

/**
 * 
 * 异常类，封装代码与信息
 * 
 */
public class PresapException extends Exception {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** 代码 */
	private String code;

	/**
	 * Passes a null message, so getMessage returns null and only getCode identifies the failure.
	 */
	public PresapException(String code) {
		this(code, null);
	}
	
	public PresapException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public interface ERROR_CODE {
		/** 成功 */
		public static final String SUCCESS = "200";
		/** 失败 */
		public static final String UNSUCCESS = "400";
		/** 未知异常 */
		public static final String UNKNOWN = "10000";
		/** 网络异常 */
		public static final String NETERROR = "10001";
		/** 无效数据 */
		public static final String INVALID = "10005";
		/** 结果集为空，一般由Java代码抛出 */
		public static final String NULL = "10006";
		/** 查询时间过长一般由SAP代码抛出 */
		public static final String TOOLONG = "10008";
		/** 数据不存在 ( 更新信息，若找不到的话 )*/
		public static final String NOEXISTS = "10009";
		/** 非法信息，后台验证 */
		public static final String ILLEGAL = "10010";
		// 未登录
		public static final String UNLOGIN = "10086";
	}
}
