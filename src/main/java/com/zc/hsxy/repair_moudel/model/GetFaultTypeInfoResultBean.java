/*
 * Holds the list from the fault-type response. Each item carries an id, a name and an exigency
 * flag, all strings exposed through getters only.
 */
package com.zc.hsxy.repair_moudel.model;

import java.util.List;

/**
 * TaskOrMethod_Fault_Type_Info 返回的维修分类（type 1）或故障分类（type 2）
 */
public class GetFaultTypeInfoResultBean {
	private List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class ItemsBean {
		private String id;
		private String name;
		private String exigency;// "2" 为紧急

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getExigency() {
			return exigency;
		}
	}
}
