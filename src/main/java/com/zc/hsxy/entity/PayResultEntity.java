/*
 * Holder for an order awaiting payment. The outer object and ItemBean are both Serializable, so
 * the whole object can be put in an Intent extra. money is a double.
 */
package com.zc.hsxy.entity;

import java.io.Serializable;

/**
 * 待支付的订单：{"item":{"orderNum","description","money"}}
 */
public class PayResultEntity implements Serializable {
	private ItemBean item;

	public ItemBean getItem() {
		return item;
	}

	public static class ItemBean implements Serializable {
		private String orderNum;
		private String description;
		private double money;

		public String getOrderNum() {
			return orderNum;
		}

		public String getDescription() {
			return description;
		}

		public double getMoney() {
			return money;
		}
	}
}
