package com.bw.gamecomb.lite.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether a payment was made.
 */
public class ConfirmReq extends CommnReq {
	private UserPayInfo userPayInfo;

	/**
	 * JsonEncoder sends this as the nested userPayInfo object, so setUserPayInfo must be called
	 * first.
	 */
	public JSONObject getUserPayInfo() throws JSONException {
		return userPayInfo.toJSONString();
	}

	public void setUserPayInfo(UserPayInfo userPayInfo) {
		this.userPayInfo = userPayInfo;
	}
}
