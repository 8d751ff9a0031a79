/*
 * Reads one named string field out of JSON text through one shared instance created when the class
 * loads. Parse errors and missing keys are logged and give null.
 */
package com.talvelio.api.lling.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {

	private static JsonParseUtil instance = new JsonParseUtil();

	private JsonParseUtil() {

	}

	public static JsonParseUtil getInstance() {
		return instance;
	}

	public String parseString(String json, String key) {
		String result = null;
		try {
			// Bad JSON or a missing key both end in the catch block, so the result stays null.
			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.getString(key);

		} catch (JSONException e) {
			LogUtils.error("JsonParseUtil", e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	public static void main(String[] args) {

		JsonParseUtil jpu = JsonParseUtil.getInstance();

		// Prints the value of R and then the value of MAC from the same text.
		System.out.println(jpu.parseString("{ \"R\": \"MA\", \"MAC\": \"020aeb82b242\" }", "R"));
		System.out.println(jpu.parseString("{ \"R\": \"MA\", \"MAC\": \"020aeb82b242\" }", "MAC"));
	}

}
