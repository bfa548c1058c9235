/*
 * Stores app state in Android SharedPreferences through static save/get pairs, each pair writing
 * and reading fixed keys in one named preferences file opened in private mode. The class keeps no
 * state of its own: every call looks the file up again from the Context it is given, so callers
 * must pass a non-null Context. Most writes use apply(), which updates the in-memory values at
 * once and writes to disk in the background, and saveColumnClickObj uses commit(). Some files are
 * shared by several pairs: login parameters sit in the same file as the message-notify string, and
 * both privacy flags sit in the "campusCode" file. removeAllSharedPreference clears the
 * login-related entries by calling those save methods with null or zero.
 */
package com.model;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import com.util.MD5;

public class SharedPreferenceHandler {
	
	/**
	 * Each constant is the name of a separate preferences file, not a key inside one.
	 */
	final static String STRING_SAVELoginParams = "LoginParams";
	final static String STRING_SAVELoginResult = "LoginResult";
	final static String STRING_SAVEUserInfo = "UserInfo";
	final static String STRING_SAVEUserId = "UserId";
	final static String STRING_SAVEToken = "Token";
	final static String STRING_SAVEAdvertisePath = "AdvertisePath";
	final static String STRING_SAVESessionId = "SessionId";
	final static String STRING_SAVEUmengRegistrar = "UmengRegistrar";
	final static String STRING_SAVEUmengPush = "UmengPush";
	final static String STRING_SAVEMsgNotify = "MsgNotify";
	final static String STRING_SAVEMallUnreadNotify = "MallUnreadNotify";
	final static String STRING_SAVEDictionary = "Dictionary";
	final static String STRING_SAVEDictionaryParamsTime = "DictionaryParamsTime";
	final static String STRING_SAVESetting = "Setting";

	final static String Save_ShopcarNum = "ShopcarNum";
	final static String Save_AutoCleanCache = "AutoCleanCache";
	final static String Demo_Config = "DemoConfig";
	final static String STRING_PublishProtocol = "PublishProtocol"; 
	final static String STRING_PublishProtocolOneCard = "PublishProtocolOneCard";
	final static String STRING_PublishProtocolPost = "PublishProtocolPost";
	final static String Save_AppMenuBarMsg = "AppMenuBarMsg";
	final static String Save_Organization = "Organization";
	
	final static String ColumnClickRecord = "ColumnClickRecord";
    
	
	public static void saveSetting(Context c, String s) throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVESetting, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("setting", s);
		editor.apply();
	}
	
	public static String getSetting(Context c)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVESetting, MODE_PRIVATE);
		return pref.getString("setting", null);
	}
	
	/**
	 * The key carries the id, so each id keeps its own time; id "5" is stored under
	 * "updateTime_5".
	 */
	public static void saveDictionaryParamsTime(Context c, long s,String id) {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEDictionaryParamsTime, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("updateTime_"+id, s);
		editor.apply();
	}
	
	/**
	 * Returns 0 when no time was saved for this id.
	 */
	public static long getDictionaryParamsTime(Context c, String id)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEDictionaryParamsTime, MODE_PRIVATE);
		return pref.getLong("updateTime_"+id, 0);
	}
	
	public static void saveDictionary(Context c, String s) {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEDictionary, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("dictionary", s);
		editor.apply();
	}
	
	public static String getDictionary(Context c)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEDictionary, MODE_PRIVATE);
		return pref.getString("dictionary", null);
	}
	
	public static void saveLoginResult(Context c, String s)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVELoginResult, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("loginResult", s);
		editor.apply();
    }
	
	public static String getLoginResult(Context c)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVELoginResult, MODE_PRIVATE);
		return pref.getString("loginResult", null);
    }
	
	public static void saveUserInfo(Context c, String s)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEUserInfo, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userinfo", s);
		editor.apply();
    }
	
	public static String getUserInfo(Context c)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEUserInfo, MODE_PRIVATE);
		return pref.getString("userinfo", null);
    }
	
	/**
	 * Uses the literal file name "channel", which has the same value as the CHANNEL constant
	 * declared further down.
	 */
	public static void saveChannel(Context c, String s) throws Exception {
		SharedPreferences pref = c.getSharedPreferences("channel", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("channel", s);
		editor.apply();
	}
	public static String getChannel(Context c)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences("channel", MODE_PRIVATE);
		return pref.getString("channel", null);
	}

	public static void saveXPSUserId(Context c, String s)  {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEUserId, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userId", s);
		editor.apply();
	}
	
	/**
	 * Returns "" rather than null when no id is stored, including after removeAllSharedPreference
	 * clears it.
	 */
	public static String getXPSUserId(Context c)  {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEUserId, MODE_PRIVATE);
		return pref.getString("userId", "");
	}
    
	/** local token */
	public static void saveXPSToken(Context c, String s)  throws Exception {
		// Unlike most getters, getXPSToken returns "" when nothing is stored, so callers test for
		// an empty string rather than null.
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEToken, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", s);
		editor.apply();
	}
	
	public static String getXPSToken(Context c)  {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEToken, MODE_PRIVATE);
		return pref.getString("token", "");
	}
	
	/**
	 * Passing null to putString removes the key, so each getter here falls back to its default
	 * afterwards: null for login result and user info, "" for user id and token. Login parameters
	 * are cleared through saveLoginParams(null), and the cart count is set to 0 rather than
	 * removed.
	 */
	public static void removeAllSharedPreference(Context c)  throws Exception {
		saveLoginResult(c, null);
		saveUserInfo(c, null);
		saveXPSUserId(c, null);
		saveXPSToken(c, null);
		saveLoginParams(c, null);
		saveShopcarNum(c, 0);
	}
	
	/**
	 * Only the MD5 of the path is stored, so getAdvertisePath returns that hash and never the
	 * original path; a null path removes the key.
	 */
	public static void saveAdvertisePath(Context c, String s)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEAdvertisePath, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("advertisePath", s==null?null:MD5.getStringMD5String(s));
		editor.apply();
	}
	
	public static String getAdvertisePath(Context c)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEAdvertisePath, MODE_PRIVATE);
		return pref.getString("advertisePath", null);
	}
	
	public static void saveSessionId(Context c, String s)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVESessionId, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("sessionId", s);
		editor.apply();
	}
	
	public static String getSessionId(Context c)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVESessionId, MODE_PRIVATE);
		return pref.getString("sessionId", null);
	}
	
	/**
	 * The getter returns "" when no device token has been saved.
	 */
	public static void saveUmengRegistrar(Context c, String s)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEUmengRegistrar, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("device_token", s);
		editor.apply();
    }
	
	public static String getUmengRegistrar(Context c)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEUmengRegistrar, MODE_PRIVATE);
		return pref.getString("device_token", "");
    }
	
	public static void savePushMsg(Context c, String s)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEUmengPush, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pushObj", s);
		editor.apply();
	}
	
	public static String getPushMsg(Context c)   throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEUmengPush, MODE_PRIVATE);
		return pref.getString("pushObj", null);
	}
	
	public static void saveMsgNotify(Context c, String s)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEMsgNotify, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("MsgNotify", s);
		editor.apply();
	}
	
	public static String getMsgNotify(Context c)   throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEMsgNotify, MODE_PRIVATE);
		return pref.getString("MsgNotify", null);
	}
	
	public static void saveMallUnread(Context c, String s)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEMallUnreadNotify, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("MallUnreadNotify", s);
		editor.apply();
	}
	
	public static String getMallUnread(Context c)  throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEMallUnreadNotify, MODE_PRIVATE);
		return pref.getString("MallUnreadNotify", null);
	}
	
	/**
	 * Shares the STRING_SAVEMsgNotify file with saveMsgNotify, using different keys. A null item
	 * writes null to the four string keys, which removes them, and writes 1 to "type" and
	 * "loginType", the same values getLoginParamsItem uses as defaults.
	 */
	public static void saveLoginParams(Context c, LoginParamsItem item) throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEMsgNotify, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("account", item != null ? item.userAccount : null);
		editor.putString("password", item != null ? item.userPassword : null);
		editor.putInt("type", item != null ? item.userType : 1);
		editor.putInt("loginType", item != null ? item.loginType : 1);
		editor.putString("thirdType", item != null ? item.thirdType : null);
		editor.putString("unionid", item != null ? item.unionid : null);
		editor.apply();
	}
	/**
	 * Returns null when neither login form is complete. Account "a" with no password and unionid
	 * "u" still returns an item; account "a" with no password and no unionid returns null.
	 */
	public static LoginParamsItem getLoginParamsItem(Context c) throws Exception {
		SharedPreferences pref = c.getSharedPreferences(STRING_SAVEMsgNotify, MODE_PRIVATE);
		LoginParamsItem item = new LoginParamsItem();
		item.userAccount = pref.getString("account", null);
		item.userPassword = pref.getString("password", null);
		item.userType = pref.getInt("type", 1);
		item.loginType = pref.getInt("loginType", 1);
		item.thirdType = pref.getString("thirdType", null);
		item.unionid = pref.getString("unionid", null);
		
		if(item.userAccount == null || item.userPassword == null) {
			if(item.unionid == null)
				item = null;
		}
		return item;
	}
	
	
	/**
	 * Only true is ever written, so once a protocol id is saved it stays accepted; ids never saved
	 * read as false.
	 */
	public static void savePublishProtocol(Context c, String s) {
		SharedPreferences pref = c.getSharedPreferences(STRING_PublishProtocol, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("protocol_" + s, true);
		editor.apply();
	}
	
	public static boolean getPublishProtocol(Context c, String s) {
		SharedPreferences pref = c.getSharedPreferences(STRING_PublishProtocol, MODE_PRIVATE);
		return pref.getBoolean("protocol_" + s, false);
	}
	
	/**
	 * Same pattern as savePublishProtocol, in its own file and with the "protocolOnecard_" key
	 * prefix.
	 */
	public static void savePublishProtocolOneCard(Context c, String s) {
		SharedPreferences pref = c.getSharedPreferences(STRING_PublishProtocolOneCard, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("protocolOnecard_" + s, true);
		editor.apply();
	}
	
	public static boolean getPublishProtocolOneCard(Context c, String s) {
		SharedPreferences pref = c.getSharedPreferences(STRING_PublishProtocolOneCard, MODE_PRIVATE);
		return pref.getBoolean("protocolOnecard_" + s, false);
	}
	
	/**
	 * Same pattern again, with the "protocolPost_" prefix.
	 */
	public static void savePublishProtocolPost(Context c, String s) {
		SharedPreferences pref = c.getSharedPreferences(STRING_PublishProtocolPost, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("protocolPost_" + s, true);
		editor.apply();
	}
	
	public static boolean getPublishProtocolPost(Context c, String s) {
		SharedPreferences pref = c.getSharedPreferences(STRING_PublishProtocolPost, MODE_PRIVATE);
		return pref.getBoolean("protocolPost_" + s, false);
	}
	/**
	 * The caller's id is used directly as the key, so one file holds one string per menu-bar id.
	 */
	public static void saveAppMenuBarMsg(Context c, String id, String s) {
		SharedPreferences pref = c.getSharedPreferences(Save_AppMenuBarMsg, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(id, s);
		editor.apply();
	}
	
	public static String getAppMenuBarMsg(Context c, String id) {
		SharedPreferences pref = c.getSharedPreferences(Save_AppMenuBarMsg, MODE_PRIVATE);
		return pref.getString(id, null);
	}
	
	public static void saveOrganization(Context c, String s) {
		SharedPreferences pref = c.getSharedPreferences(Save_Organization, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("organization", s);
		editor.apply();
	}
	
	public static String getOrganization(Context c) {
		SharedPreferences pref = c.getSharedPreferences(Save_Organization, MODE_PRIVATE);
		return pref.getString("organization", null);
	}
	
	/**
	 * removeAllSharedPreference resets this count to 0, which is also what getShopcarNum returns
	 * when nothing has been stored.
	 */
	public static void saveShopcarNum(Context c, int s) {
		SharedPreferences pref = c.getSharedPreferences(Save_ShopcarNum, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("shopcarNum", s);
		editor.apply();
	}
	
	public static int getShopcarNum(Context c) {
		SharedPreferences pref = c.getSharedPreferences(Save_ShopcarNum, MODE_PRIVATE);
		return pref.getInt("shopcarNum", 0);
	}
	
	public static void saveAutoCleanCache(Context c, long s) {
		SharedPreferences pref = c.getSharedPreferences(Save_AutoCleanCache, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("time", s);
		editor.apply();
	}
	
	/**
	 * Returns -1 when no time has been stored, which tells callers that no clean-up has been
	 * recorded.
	 */
	public static long getAutoCleanCache(Context c) {
		SharedPreferences pref = c.getSharedPreferences(Save_AutoCleanCache, MODE_PRIVATE);
		return pref.getLong("time", -1);
	}
	
	/**
	 * Writes all six keys in one editor, so they are applied together; a null argument removes its
	 * key.
	 */
	public static void saveDemoConfig(Context c, String baseUrl,String url,String urlMall,String urlDorm,String code,String isNormalUrl) {
		SharedPreferences pref = c.getSharedPreferences(Demo_Config, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("base_url", baseUrl);
		editor.putString("url", url);
		editor.putString("url_mall", urlMall);
		editor.putString("url_dorm", urlDorm);
		editor.putString("code", code);
		editor.putString("isNormalUrl", isNormalUrl);
		editor.apply();
	}
	
	/**
	 * Key must be one of the six names written by saveDemoConfig; any other key returns null.
	 */
	public static String getDemoConfig(Context c,String key) {
		SharedPreferences pref = c.getSharedPreferences(Demo_Config, MODE_PRIVATE);
		return pref.getString(key, null);
	}
	
	 /**
	  * commit() writes to disk synchronously on the calling thread before returning, unlike the
	  * apply() calls used elsewhere in this class.
	  */
	 public static void saveColumnClickObj(Context context, String json) {
		 SharedPreferences pref = context.getSharedPreferences(ColumnClickRecord, MODE_PRIVATE);
		 SharedPreferences.Editor editor = pref.edit();
		 editor.putString("json", json);
		 editor.commit();
	 }
    
	 public static String getColumnClickObj(Context context) {
		 return context.getSharedPreferences(ColumnClickRecord, MODE_PRIVATE).getString("json", null);
	 }
    
	 public static void saveCampusName(Context c, String s) {
		 SharedPreferences pref = c.getSharedPreferences("campusName", MODE_PRIVATE);
		 SharedPreferences.Editor editor = pref.edit();
		 editor.putString("campusName", s);
		 editor.apply();
	 }

	 /**
	  * Returns "" when no campus name has been saved.
	  */
	 public static String getCampusName(Context c) {
		 SharedPreferences pref = c.getSharedPreferences("campusName", MODE_PRIVATE);
		 return pref.getString("campusName", "");
	 }
	 
	 public static void saveCampusCode(Context c, String s) {
		 SharedPreferences pref = c.getSharedPreferences("campusCode", MODE_PRIVATE);
		 SharedPreferences.Editor editor = pref.edit();
		 editor.putString("campusCode", s);
		 editor.apply();
	 }

	 public static String getCampusCode(Context c) {
		 SharedPreferences pref = c.getSharedPreferences("campusCode", MODE_PRIVATE);
		 return pref.getString("campusCode", "");
	 }
	 /**
	  * These names are used as file names or keys by the privacy methods below; the campus methods
	  * above write the same strings inline.
	  */
	 private static final String CampusName = "campusName";
	 private static final String CampusCode = "campusCode";
	 private static final String Privacy = "Privacy";
	 private static final String ReadPrivacy = "ReadPrivacy";
	 private static final String CHANNEL = "channel";
	 /**
	  * true:允许  false:拒绝
	  * @param context
	  * @param isPrivacy
	  */
	 public static void savePrivacy(Context context, boolean isPrivacy){
		 // The privacy flag lives in the "campusCode" file, beside the saved campus code under a
		 // different key.
		 SharedPreferences pref = context.getSharedPreferences(CampusCode, MODE_PRIVATE);
		 SharedPreferences.Editor editor = pref.edit();
		 editor.putBoolean(Privacy, isPrivacy);
		 editor.apply();
	 }
	 
	 /**
	  * Reads as false until savePrivacy has been called, so a fresh install counts as refused.
	  */
	 public static boolean getPrivacy(Context context){
		 return context.getSharedPreferences(CampusCode, MODE_PRIVATE).getBoolean(Privacy,false);
	 }
	 
	 /**
	  * 是否已阅读隐私政策
	  * true 已阅读 false未阅读
	  * @param context
	  * @param isReadPrivacy
	  */
	 public static void saveReadPrivacy(Context context, boolean isReadPrivacy){
		 // Stored in the same "campusCode" file as the privacy flag, under the "ReadPrivacy" key.
		 SharedPreferences pref = context.getSharedPreferences(CampusCode, MODE_PRIVATE);
		 SharedPreferences.Editor editor = pref.edit();
		 editor.putBoolean(ReadPrivacy, isReadPrivacy);
		 editor.apply();
	 }
	 
	 /**
	  * Reads as false until saveReadPrivacy has stored a value.
	  */
	 public static boolean getReadPrivacy(Context context){
		 return context.getSharedPreferences(CampusCode, MODE_PRIVATE).getBoolean(ReadPrivacy,false);
	 }
	 
}
