/*
 * Wraps a JSONObject with lookups that return null, or a given default, instead of throwing. This
 * covers a missing or mistyped key and a wrapped object that is null.
 */
package com.k1.store.obj;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonObj {

	private JSONObject mJson;

	public JsonObj(JSONObject json) {
		this.mJson = json;
	}

	public String getValue(String key) {
		String data = null;
		try {
			data = mJson.getString(key);
		} catch (Exception e) {
		}
		return data;
	}

	public String getValue(String key, String defaultValue) {
		String data = null;
		try {
			data = mJson.getString(key);
		} catch (Exception e) {
			data = defaultValue;
		}
		return data;
	}
	
	/**
	 * Follows the same null-on-failure rule, but also prints the failure's stack trace.
	 */
	public JSONArray getJSONArray(String key){
		JSONArray jsonArray = null;
		try {
			jsonArray = mJson.getJSONArray(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	public JSONObject getJSONObject() {
		return mJson;
	}
}
