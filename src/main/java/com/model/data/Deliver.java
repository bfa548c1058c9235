/*
 * Holds one delivery record. The four values are set once in the constructor and are only read
 * afterwards, since there are no setters.
 */
package com.model.data;

/**
 * 收货信息：地址、收货人、电话、楼栋
 */
public class Deliver {
	private String address;
	private String name;
	private String phone;
	private String building;

	public Deliver(String address, String name, String phone, String building) {
		this.address = address;
		this.name = name;
		this.phone = phone;
		this.building = building;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getBuilding() {
		return building;
	}
}
