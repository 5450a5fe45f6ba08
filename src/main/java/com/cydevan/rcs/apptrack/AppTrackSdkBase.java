package com.cydevan.rcs.apptrack;

/**
 * One install and event tracking service, driven by the engine: load once, then events and
 * sales, and the activity's resume and pause.
 */
abstract class AppTrackSdkBase
{
	abstract boolean isEnabledByDefault();

	/**
	 * All values arrive as strings, and each service reads config in its own way.
	 */
	abstract void load(String appId, String config, boolean isDebug);

	abstract void event(String event);

	abstract void sale(String event, String price, String currency);

	abstract void saleWithReceipt(String event, String price, String currency, String receipt, String transactionId);

	abstract void onResume();

	abstract void onPause();

	abstract void destroy();
}
