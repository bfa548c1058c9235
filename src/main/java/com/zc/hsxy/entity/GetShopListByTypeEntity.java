/*
 * Getter-only holder for a shop list reply: a list of ItemBean, each with an id, a name, a logo
 * and a status. The status is a String, so it is compared as text codes rather than as ints.
 */
package com.zc.hsxy.entity;

import java.util.List;

/**
 * TaskOrMethod_ShopGetShopListByType 的结果：某配送方式下的店铺
 */
public class GetShopListByTypeEntity {
	private List<ItemBean> item;

	public List<ItemBean> getItem() {
		return item;
	}

	public static class ItemBean {
		private String shopId;
		private String shopName;
		private String shopLogo;
		/** 7、8 营业，9 休息 */
		private String shopStatus;

		public String getShopId() {
			return shopId;
		}

		public String getShopName() {
			return shopName;
		}

		public String getShopLogo() {
			return shopLogo;
		}

		public String getShopStatus() {
			return shopStatus;
		}
	}
}
