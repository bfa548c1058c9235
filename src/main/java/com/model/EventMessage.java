/*
 * Immutable event carrying a payload, an integer type and an extra value; EventFragment
 * subscribers receive it.
 */
package com.model;

/** EventBus 事件 */
public class EventMessage {
	private final Object msg;
	private final int type;
	private final Object ext;

	public EventMessage(Object msg, int type, Object ext) {
		this.msg = msg;
		this.type = type;
		this.ext = ext;
	}

	public Object getMsg() {
		return msg;
	}

	public int getType() {
		return type;
	}

	public Object getExt() {
		return ext;
	}
}
