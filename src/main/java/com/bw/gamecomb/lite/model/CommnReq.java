/*
 * Base for request models: each getter supplies a shared request field, reading channel and game
 * ids from the SdkConfig2 singleton and device identifiers from SDKHelper on every call rather
 * than caching them.
 */
package com.bw.gamecomb.lite.model;

import com.bw.gamecomb.lite.SdkConfig2;
import com.bw.gamecomb.lite.util.SDKHelper;

public class CommnReq {

	public String getSingle() {
		return "1";
	}
	
	public String getGcSdk_Lite_Version(){
		return "2.0.0";
	}

	public String getChannelId() {
		return SdkConfig2.getInstance().getAppKey();
	}

	public String getGameId() {
		return SdkConfig2.getInstance().getAppId();
	}

	/**
	 * Joins two SDKHelper identifiers with an underscore, so ids "abc" and "def" give "abc_def".
	 */
	public String getImei() {
		return SDKHelper.getUDID() + "_" + SDKHelper.getAndroidId();
	}
	
	public String getOrderImei(){
		return SDKHelper.getTheImei(SDKHelper.getUDID());
	}
}
