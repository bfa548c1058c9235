/*
 * Holds a list of second-hand or lost-and-found items. ItemsEntity and ImagesEntity are
 * Serializable, so a single item can be passed between screens, but the outer SecondHandEntity is
 * not. The price is text, while type and tradingType are int codes.
 */
package com.zc.hsxy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 备注:二手/失物招领
 */
public class SecondHandEntity {
	private List<ItemsEntity> items;

	public List<ItemsEntity> getItems() {
		return items;
	}

	/**
	 * Java serialization of an item also writes its images list, so the list instance placed here
	 * must itself be serializable.
	 */
	public static class ItemsEntity implements Serializable {
		private int id;
		private String name;
		private String price;
		private String content;
		private String linkMan;
		private String phone;
		private int type;
		private int tradingType;
		private String campus;
		private List<ImagesEntity> images;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getContent() {
			return content;
		}

		public String getLinkMan() {
			return linkMan;
		}

		public String getPhone() {
			return phone;
		}

		public int getType() {
			return type;
		}

		public int getTradingType() {
			return tradingType;
		}

		public String getCampus() {
			return campus;
		}

		public List<ImagesEntity> getImages() {
			return images;
		}

		public static class ImagesEntity implements Serializable {
			private int id;
			private String path;

			public int getId() {
				return id;
			}

			public String getPath() {
				return path;
			}
		}
	}
}
