/*
 * Focus image holder with an image, a type code as listed in the class note, and target fields for
 * where it leads. It has only getters and a default constructor, so the values come from whatever
 * fills the fields.
 */
package com.zc.hsxy.entity;

/**
 * 外卖首页 banner 下方的焦点图：type 0 商品分类、1 店铺、2 商品、3 网页、4 小区优惠、5 团购
 */
public class FocusImageEntity {
	private String image;
	private int type;
	private int nativeCode;
	private long advertId;
	private String targetUrl;
	private int targetId;

	public String getImage() {
		return image;
	}

	public int getType() {
		return type;
	}

	public int getNativeCode() {
		return nativeCode;
	}

	public long getAdvertId() {
		return advertId;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public int getTargetId() {
		return targetId;
	}
}
