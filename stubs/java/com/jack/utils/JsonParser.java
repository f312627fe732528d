// Stands in for the private com.jack helper library (com.jack.utils.JsonParser), which no registry serves.
package com.jack.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * JSON to objects and back with Gson: JSON keys are the Java field names, enum fields map by
 * constant name (an unknown name gives null).
 */
public class JsonParser {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** Returns null when the text is null, empty or can't be read as that class. */
	public static <T> T deserializeByJson(String json, Class<T> clz) {
		try {
			return GSON.fromJson(json, clz);
		} catch (JsonParseException e) {
			Trace.d("JsonParser: can't read " + clz.getName() + ": " + e.getMessage());
			return null;
		}
	}

	public static String serializeToJson(Object object) {
		return GSON.toJson(object);
	}
}
