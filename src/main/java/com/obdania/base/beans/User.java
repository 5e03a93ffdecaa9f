/*
 * Plain bean carrying the calling user's name and a token as settable strings, with no checks on
 * either.
 */
package com.obdania.base.beans;

/**
 * 调用SAP的用户。
 */
public class User {
	/** 用户名 */
	private String userName;
	/** Token */
	private String token;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
