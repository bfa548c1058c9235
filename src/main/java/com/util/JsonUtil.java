/*
 * Parses JSON into the given class with one shared Gson, printing the error and returning null on
 * failure.
 */
package com.util;

import com.google.gson.Gson;

public class JsonUtil {
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
