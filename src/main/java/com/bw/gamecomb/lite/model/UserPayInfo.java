/*
 * Holds one carrier payment's seven order fields as unchangeable strings and turns them into a
 * JSON object whose keys are the field names. ConfirmReq's getter returns that object, so
 * JsonEncoder nests it as the request's userPayInfo member.
 */
package com.bw.gamecomb.lite.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A carrier payment to confirm with the server, or to queue for a later upload.
 */
public class UserPayInfo {
	private final String bwOrderId;
	private final String cpOrderId;
	private final String payType;
	private final String payCode;
	private final String amount;
	private final String productName;
	private final String cbData;

	public UserPayInfo(String bwOrderId, String cpOrderId, String payType, String payCode,
			String amount, String productName, String cbData) {
		this.bwOrderId = bwOrderId;
		this.cpOrderId = cpOrderId;
		this.payType = payType;
		this.payCode = payCode;
		this.amount = amount;
		this.productName = productName;
		this.cbData = cbData;
	}

	/**
	 * Despite its name this returns a JSONObject, not a string; a null field leaves its key out,
	 * since putting null in a JSONObject removes the key.
	 */
	public JSONObject toJSONString() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("bwOrderId", bwOrderId);
		json.put("cpOrderId", cpOrderId);
		json.put("payType", payType);
		json.put("payCode", payCode);
		json.put("amount", amount);
		json.put("productName", productName);
		json.put("cbData", cbData);
		return json;
	}
}
