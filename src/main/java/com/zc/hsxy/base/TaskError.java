/*
 * Error that carries a numeric code along with its message.
 */
package com.zc.hsxy.base;

public class TaskError extends Error {
	private final int code;

	public TaskError(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
