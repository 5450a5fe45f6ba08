/*
 * Init request model that adds a caller-set data type and the device model to the common fields;
 * the model is read from SDKHelper on each call.
 */
package com.bw.gamecomb.lite.model;

import com.bw.gamecomb.lite.util.SDKHelper;

public class InitReq extends CommnReq {

	private String dataType;

	public String getDataType() {
		return dataType;
	}

	public String getHandsetModel() {
		return SDKHelper.getModel();
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}
