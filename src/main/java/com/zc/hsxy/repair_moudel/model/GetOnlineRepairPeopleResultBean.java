/*
 * Holds the repair staff list from the server. Each entry has a numeric id and the xm string, and
 * only getters are provided.
 */
package com.zc.hsxy.repair_moudel.model;

import java.util.List;

/**
 * TaskOrMethod_GetOnlineRepairPeople 返回的维修人员
 */
public class GetOnlineRepairPeopleResultBean {
	private List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class ItemsBean {
		private int id;
		private String xm;

		public int getId() {
			return id;
		}

		public String getXm() {
			return xm;
		}
	}
}
