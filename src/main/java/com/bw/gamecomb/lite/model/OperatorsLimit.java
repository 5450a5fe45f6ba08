package com.bw.gamecomb.lite.model;

import org.json.JSONObject;

/**
 * Spending limits (in the payment unit) by device and by carrier plug-in, per day and per month,
 * from the operatorsLimit JSON. TimeLimit finds the plug-in getters by name:
 * get + plug-in name (first letter upper case, the rest lower case) + Day or Month.
 */
public class OperatorsLimit {
	private JSONObject limits;

	/**
	 * Unparsable or null json gives an empty object, so every getter then returns null.
	 */
	public OperatorsLimit(String json) {
		try {
			limits = new JSONObject(json);
		} catch (Exception e) {
			limits = new JSONObject();
		}
	}

	private String get(String key) {
		// With null as the fallback, an absent key gives null rather than an empty string.
		return limits.optString(key, null);
	}

	public String getDeviceDay() {
		return get("deviceDay");
	}

	public String getDeviceMonth() {
		return get("deviceMonth");
	}

	/**
	 * These names follow the pattern TimeLimit builds, so renaming a getter breaks that lookup by
	 * name.
	 */
	public String getSmwyouxijidiDay() {
		return get("smwyouxijidiDay");
	}

	public String getSmwyouxijidiMonth() {
		return get("smwyouxijidiMonth");
	}

	public String getStwaiyouxiDay() {
		return get("stwaiyouxiDay");
	}

	public String getStwaiyouxiMonth() {
		return get("stwaiyouxiMonth");
	}

	public String getSuwwoshangdianDay() {
		return get("suwwoshangdianDay");
	}

	public String getSuwwoshangdianMonth() {
		return get("suwwoshangdianMonth");
	}
}
