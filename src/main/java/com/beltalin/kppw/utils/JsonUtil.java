/*
 * Wraps one shared Gson instance, turning a parse failure into null instead of an exception.
 */
package com.beltalin.kppw.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

	private static final Gson gson = new Gson();

	// JSON 格式不对时返回 null
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			// Gson itself also returns null for null or empty input, so callers see null in those
			// cases as well.
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
