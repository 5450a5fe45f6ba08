/*
 * Runs app tracking through the Adjust SDK: load starts Adjust once per process, picking sandbox
 * or production from the debug flag, and hooks activity resume and pause into Adjust through a
 * listener held in a static field, after which event and sale send Adjust events.
 */
package com.cydevan.rcs.apptrack;

import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.cydevan.fusion.Globals;
import com.cydevan.fusion.IActivityListener;

class AdjustSdk extends AppTrackSdkBase
{
	/**
	 * Set by the first load, so any later load call does nothing, even with a different appId.
	 */
	static IActivityListener globalListener = null;

	AdjustSdk() {
	}

	@Override
	boolean isEnabledByDefault() {
		return true;
	}
	
	@Override
	void load(String appId, String config, boolean isDebug)
	{
		if (globalListener == null)
		{
			String environment = isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
			AdjustConfig adjConfig = new AdjustConfig(Globals.getActivity(), appId, environment);
			adjConfig.setLogLevel(isDebug ? LogLevel.VERBOSE : LogLevel.WARN);
			Adjust.onCreate(adjConfig);
			
			// Resume and pause reach Adjust through this listener, which is why the onResume and
			// onPause overrides below are empty.
			globalListener = new IActivityListener() {
				@Override
				public void onResume() 							{ Adjust.onResume(); }
				@Override
				public void onPause() 							{ Adjust.onPause(); }
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {}
				@Override
				public void onDestroy() {}
				@Override
				public void onNewIntent(Intent intent) {}
			};
			Globals.registerActivityListener(globalListener);
		}
	}

	@Override
	void event(String event)
	{
		AdjustEvent adjEvent = new AdjustEvent(event);
		Adjust.trackEvent(adjEvent);
	}

	@Override
	void sale(String event, String price, String currency)
	{
		AdjustEvent adjEvent = new AdjustEvent(event);
		// A non-numeric price such as "abc" makes parseDouble throw, so the sale is only logged
		// and never tracked.
		try
		{
			adjEvent.setRevenue(Double.parseDouble(price), currency);
			Adjust.trackEvent(adjEvent);
		}
		catch (Exception e)
		{
			Log.e("AdjustSdk", "Failed to track sale: " + e.toString());
		}
	}

	@Override
	void saleWithReceipt(String event, String price, String currency, String receipt, String transactionId)
	{
		// The receipt and transactionId are dropped, and only the revenue event is sent.
		sale(event, price, currency);
	}

	@Override
	void onResume() {}

	@Override
	void onPause() {}

	@Override
	void destroy() {}
}
