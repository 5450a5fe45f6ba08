package com.bw.gamecomb.lite.model;

import java.util.Map;

/**
 * Answer of an order: the server's order id, its notify URL and the order's details.
 */
public class PayResp extends CommnResp {
	private String bwOrderId;
	private String notifyUrl;
	/**
	 * A nested JSON object of string values; JsonDecoder builds the Map because this field's type
	 * is Map.
	 */
	private Map<String, String> result;

	public String getBwOrderId() {
		return bwOrderId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public Map<String, String> getResult() {
		return result;
	}
}
