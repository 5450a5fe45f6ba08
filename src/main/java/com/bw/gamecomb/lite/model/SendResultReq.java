package com.bw.gamecomb.lite.model;

/**
 * Uploads the queued payments, a JSON array of UserPayInfo objects.
 */
public class SendResultReq extends CommnReq {
	/**
	 * Already serialized, so JsonEncoder sends it as one string and not as a nested array.
	 */
	private String userPayInfos;

	public String getUserPayInfos() {
		return userPayInfos;
	}

	public void setUserPayInfos(String userPayInfos) {
		this.userPayInfos = userPayInfos;
	}
}
