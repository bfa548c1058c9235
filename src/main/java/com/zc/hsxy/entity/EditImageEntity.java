/*
 * One image in the edit grid: either a remote path or a local bitmap together with its encoded
 * string. The id is stored as a string, so setImageId can later hold a server id of any form.
 */
package com.zc.hsxy.entity;

import android.graphics.Bitmap;

/**
 * 备注:待上传/已上传的图片（本地位图与Base64，上传后为服务器id与路径）
 */
public class EditImageEntity {

	private String imageId;
	private String path;
	private boolean isEdit;
	private Bitmap imageBit;
	private String imageStr;

	public EditImageEntity(int id, String path, boolean isEdit) {
		// The int id is turned into text, e.g. 5 becomes "5".
		this.imageId = String.valueOf(id);
		this.path = path;
		this.isEdit = isEdit;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Bitmap getImageBit() {
		return imageBit;
	}

	public void setImageBit(Bitmap imageBit) {
		this.imageBit = imageBit;
	}

	public String getImageStr() {
		return imageStr;
	}

	public void setImageStr(String imageStr) {
		this.imageStr = imageStr;
	}
}
