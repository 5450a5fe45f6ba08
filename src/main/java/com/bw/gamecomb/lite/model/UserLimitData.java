package com.bw.gamecomb.lite.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's spending record: a JSON object whose values are the saved totals (a JSON string
 * each), keyed by device or by carrier plug-in.
 */
public class UserLimitData {
	private JSONObject data;

	/**
	 * Bad or null json starts an empty record, so isEmpty is then true.
	 */
	public UserLimitData(String json) {
		try {
			data = new JSONObject(json);
		} catch (Exception e) {
			data = new JSONObject();
		}
	}

	public boolean isEmpty() {
		return data.length() == 0;
	}

	public String getData(String key) {
		// A key that was never saved gives an empty string, not null.
		return data.optString(key, "");
	}

	public void setData(String key, String value) {
		try {
			// With org.json, putting a null value removes the key.
			data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String toJSONString() throws JSONException {
		return data.toString();
	}
}
