/*
 * Holds the appointment date in handlerTime and the list of time slots, each carried as a string.
 */
package com.zc.hsxy.repair_moudel.model;

import java.util.List;

/**
 * TaskOrMethod_Get_Time 返回的预约日期和可选时间段
 */
public class GetTimeResultBean {
	private String handlerTime;
	private List<ItemsBean> items;

	public String getHandlerTime() {
		return handlerTime;
	}

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class ItemsBean {
		private String time;

		public String getTime() {
			return time;
		}
	}
}
