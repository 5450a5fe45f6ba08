package com.bw.gamecomb.lite.model;

import com.bw.gamecomb.lite.util.FileStorage;

/**
 * Uploads the user's spending record. It is built with the name of the stored record, and sends
 * that record's content unless other data has been set.
 */
public class SendUserLimitDataReq extends CommnReq {
	private final String fileName;
	private String userLimitData;

	public SendUserLimitDataReq(String fileName) {
		this.fileName = fileName;
	}

	public String getUserLimitData() {
		// The stored record is read at each call, so encoding sends its content as it is at that
		// moment, not as it was at construction.
		return userLimitData != null ? userLimitData : FileStorage.readData(fileName);
	}

	public void setUserLimitData(String userLimitData) {
		this.userLimitData = userLimitData;
	}
}
