/*
 * Holds the repair items the server offers. The selected, fare and count fields are changed
 * through setters as the user picks items.
 */
package com.zc.hsxy.repair_moudel.model;

import java.util.List;

/**
 * TaskOrMethod_GetItems 返回的可选维修项目；selected、fare、count 只在客户端使用
 */
public class GetRepairItemsResultBean {
	private List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class ItemsBean {
		private String name;
		private double money;
		private boolean selected;
		private boolean fare;// 是否收费
		/**
		 * Starts at 1, so an item counts once as soon as it is selected, even if the count was
		 * never set.
		 */
		private int count = 1;

		public String getName() {
			return name;
		}

		public double getMoney() {
			return money;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isFare() {
			return fare;
		}

		public void setFare(boolean fare) {
			this.fare = fare;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
