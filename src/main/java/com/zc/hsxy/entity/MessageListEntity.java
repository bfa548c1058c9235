/*
 * Holds a message list reply. Each ListBean has a sender id, a campus code, xm, a long creation
 * time and a status. Status is the only field with a setter, so it is the one value that can be
 * changed on an entry after it is built.
 */
package com.zc.hsxy.entity;

import java.util.List;

/**
 * 备注:消息列表（MessageGetMessageList）
 */
public class MessageListEntity {

	private List<ListBean> list;

	public List<ListBean> getList() {
		return list;
	}

	public static class ListBean {
		private int fromId;
		private String campusCode;
		private String xm;
		private long createDate;
		private String status;

		public int getFromId() {
			return fromId;
		}

		public String getCampusCode() {
			return campusCode;
		}

		public String getXm() {
			return xm;
		}

		public long getCreateDate() {
			return createDate;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
