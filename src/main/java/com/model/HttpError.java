/*
 * Immutable server code and message pair, which DataLoader.handleReply returns for reply code 101.
 */
package com.model;

/** 服务器返回的业务错误（不是 java.lang.Error） */
public class HttpError {
	private final int code;
	private final String msg;

	public HttpError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return msg;
	}
}
