/*
 * Mutable result bean handed back by the services: a success flag, a message, an untyped result
 * and a total count. The total is a boxed Integer, so it stays null unless a service sets it.
 */
package com.obdania.base.beans;

/**
 * SAP调用结果：状态、消息、结果集与总数。
 */
public class SapResponse {
	/** 是否成功 */
	private boolean status;
	/** 消息 */
	private String message;
	/** 结果集 */
	private Object result;
	/** 总数 */
	private Integer total;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
}
