/*
 * Holds the repair home response. It keeps the latest order as a single RecordsBean, the
 * common-question list, the student's room name and id, and a time text. The top-level room is
 * separate from records.room. Every class here implements Serializable, so the whole graph can go
 * into an Intent extra or a Bundle; any new nested field type must be Serializable as well.
 */
package com.zc.hsxy.repair_moudel.model;

import java.io.Serializable;
import java.util.List;

/**
 * TaskOrMethod_Repair_Home：最新的报修单、常见问题和学生的宿舍
 */
public class GetRepairHomeResultBean implements Serializable {
	/**
	 * A single order object, not a list; it is null when the response has none.
	 */
	private RecordsBean records;
	private List<QaBean> qa;
	private String timeInfo;
	private String room;
	private String roomId;

	public RecordsBean getRecords() {
		return records;
	}

	public List<QaBean> getQa() {
		return qa;
	}

	public void setQa(List<QaBean> qa) {
		this.qa = qa;
	}

	public void setTimeInfo(String timeInfo) {
		this.timeInfo = timeInfo;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public static class RecordsBean implements Serializable {
		private String id;
		private String faultTitle;
		private String room;
		private String faultRemark;
		private String repairStatus;

		public String getId() {
			return id;
		}

		public String getFaultTitle() {
			return faultTitle;
		}

		public String getRoom() {
			return room;
		}

		public String getFaultRemark() {
			return faultRemark;
		}

		public String getRepairStatus() {
			return repairStatus;
		}
	}

	public static class QaBean implements Serializable {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
