/*
 * Base of the result beans: every subclass inherits errorCode, errorInfo and Serializable from
 * here.
 */
package com.elnoro.zhuawawa.bean;

import java.io.Serializable;

public class LiveResultBean implements Serializable{

	public int errorCode;
	public String errorInfo;

	@Override
	public String toString() {
		return "LiveResultBean{" +
				"errorCode=" + errorCode +
				", errorInfo='" + errorInfo + '\'' +
				'}';
	}
}
