/*
 * A campus with a code and a name, made Parcelable so it can travel in Intents and Bundles. The
 * parcel constructor reads the fields in the same order writeToParcel writes them, code then name.
 * Changing one order without the other would swap the two values.
 */
package com.zc.hsxy.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 备注:校区
 */
public class CampusEntity implements Parcelable {

	private String code;
	private String name;

	public CampusEntity() {
	}

	protected CampusEntity(Parcel in) {
		code = in.readString();
		name = in.readString();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
	}

	/**
	 * Parcelable needs this static CREATOR so the platform can rebuild instances and arrays from a
	 * parcel.
	 */
	public static final Creator<CampusEntity> CREATOR = new Creator<CampusEntity>() {
		@Override
		public CampusEntity createFromParcel(Parcel in) {
			return new CampusEntity(in);
		}

		@Override
		public CampusEntity[] newArray(int size) {
			return new CampusEntity[size];
		}
	};
}
