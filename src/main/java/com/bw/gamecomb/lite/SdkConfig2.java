/*
 * Keeps SDK-wide settings in one lazily created instance. init2 checks and stores the app id, key
 * and debug flag, then initializes SDKHelper and NetworkHelper. The getters serve request and task
 * code. getStatus picks the server URL in BaseRequest, and getLoadingText supplies the dialog text
 * shown by ProgressTask.
 */
package com.bw.gamecomb.lite;

import android.content.Context;

import com.bw.gamecomb.lite.util.NetworkHelper;
import com.bw.gamecomb.lite.util.SDKHelper;

/**
 * 游戏sdk初始化
 * 
 *
 */
public class SdkConfig2 {
	private boolean debug = false;
	private String appId, appKey;
	private static SdkConfig2 instance = null;

	// 语言类型
	private String language = null;


	private int status = 0;

	private static final String[] loadingTexts = { "处理中,请稍候...",
			"Loading...", "處理中,請稍候..." };

	private SdkConfig2() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SdkConfig2 getInstance() {
		if (instance == null) {
			instance = new SdkConfig2();
		}
		return instance;
	}


	/**
	 * Rejects a null or empty appId or appKey, or a null context, before assigning anything, so a
	 * rejected call keeps the earlier values.
	 */
	public void init2(Context context, String appId, String appKey, boolean debug) {
		// 获取必要的参数和设置
		if (appId == null || appId.equals("") || appKey == null
				|| appKey.equals("") || context == null)
		{
			throw new IllegalArgumentException("invalid init() params.");
		}

		this.appId = appId;
		this.appKey = appKey;
		this.debug = debug;

		// 初始化SDK
		SDKHelper.init(context);
		NetworkHelper.initConnectivityOnce(context);

	}


	public int getStatus() {
		return status;
	}


	public String getLanguage() {
		return language;
	}


	public String getAppId() {
		return appId;
	}


	public String getAppKey() {
		return appKey;
	}


	public boolean isDebug() {
		return debug;
	}

	// 先按状态选择提示文字，已设置的语言优先
	public String getLoadingText() {
		// Index 0 is also the fallback for status values outside 0 to 3. A known language code
		// then overrides the status choice, e.g. status 1 with language "zh-tw" gives index 2.
		String ret_str = loadingTexts[0];
		switch (status) {
		case 0:
			ret_str = loadingTexts[0];
			break;
		case 1:
		case 2:
			ret_str = loadingTexts[1];
			break;
		case 3:
			ret_str = loadingTexts[2];
			break;
		default:
			break;
		}
		if (language != null) {
			if (language.equals("zh-cn")) {
				ret_str = loadingTexts[0];
			} else if (language.equals("en-us")) {
				ret_str = loadingTexts[1];
			} else if (language.equals("zh-tw")) {
				ret_str = loadingTexts[2];
			}
		}
		return ret_str;
	}
	
}
