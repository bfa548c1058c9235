/*
 * Login details that DataLoader.saveLogin fills in and saves through SharedPreferenceHandler.
 */
package com.model;

public class LoginParamsItem {
	public String userAccount;
	public String userPassword;
	public int userType;
	public int loginType;
	public String thirdType;
	public String unionid;
}
