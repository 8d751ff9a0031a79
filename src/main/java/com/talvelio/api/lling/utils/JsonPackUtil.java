/*
 * Gathers key-value pairs in a map and turns them into the text of one JSON object. A builder can
 * start empty or be filled from the top-level keys of JSON text. Both routes add entries through
 * the same put method, which drops null keys.
 */
package com.talvelio.api.lling.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPackUtil {
	private Map<String, Object> params = null;

	static {
		// Turns on logging for the tag that put uses when it drops a null key.
		LogUtils.setTagEnabled("JsonPackUtil", true);
	}

	public JsonPackUtil() {
		params = new HashMap<String, Object>();
	}

	public JsonPackUtil(String json) {
		params = new HashMap<String, Object>();
		try {
			// If the text does not parse, the stack trace is printed and the builder starts with
			// no entries.
			JSONObject jo = new JSONObject(json);
			Iterator it = jo.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				// Nested objects and arrays are stored as they came from the parser, not turned
				// into maps.
				this.put(key, jo.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void main(String[] args) {
		JsonPackUtil jpu = new JsonPackUtil("{\"R\":\"UOD\",\"CN\":\"44332234343\",\"NID\":5534}");
		System.out.println(jpu.toString());
	}

	public void put(String key, Object obj) {
		if (key != null) {
			// A later put with the same key replaces the earlier value.
			params.put(key, obj);
		} else {
			LogUtils.debug("JsonPackUtil", "key is null,don't put");
		}
	}

	@Override
	public String toString() {
		// An empty builder gives null, not "{}"; key order in the output follows the HashMap, not
		// the input.
		return params.size() == 0 ? null : new JSONObject(params).toString();
	}

}
