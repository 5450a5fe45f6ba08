package com.bw.gamecomb.cdangle;

import android.app.Application;

import com.bw.gamecomb.stub.ctx.GamecombApplication;
import com.dorrevik.Dorrevik;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts Dorrevik when the application is created, with credentials from Nto1SdkConfig.
 */
public class GamecombApplicationSub extends GamecombApplication {

	/**
	 * 第三方创建的应用,ID
	 */
	public String appId = "YOUR_APP_ID";
	/**
	 * 第三方创建的应用密匙
	 */
	public String appKey = "YOUR_APP_KEY";
	/**
	 * 商户,ID
	 */
	public String merchatId = "YOUR_MERCHANT_ID";
	
	public GamecombApplicationSub() {
		super();
	}

	/**
	 * Keys missing from the config keep the field's default value.
	 */
	private void loadConfig() {
		try {
			JSONObject jsobj = new JSONObject(Nto1SdkConfig.args_json);

			if (jsobj.has("appId")) {
				appId = jsobj.getString("appId");
			}

			if (jsobj.has("appKey")) {
				appKey = jsobj.getString("appKey");
			}

			if (jsobj.has("merchatId")) {
				merchatId = jsobj.getString("merchatId");
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
	}
	
	@Override
	public void initInOnCreate(Application context) {
		super.initInOnCreate(context);
		// The config must be loaded before Dorrevik.init, or the defaults would be passed.
		loadConfig();
		Dorrevik.init(context,appId , appKey, merchatId);
	}

}
