/*
 * Shared constants: JSON key names for callback payloads, update flag values, and the numeric
 * status codes passed to callbacks.
 */
package com.bw.gamecomb.stub;

public final class Constants {

	/**
	 * doInit writes "Youxijidi" under this key, while doStartPayment writes "SMWYouxijidi".
	 */
	public final static String KEY_PAYMENT_TYPE = "PayType";
	public final static String KEY_LOGIN_USERNAME_STRING = "userName";
	public final static String KEY_LOGIN_USERID_STRING = "userId";
	public final static String KEY_LOGIN_SIGN_STRING = "sign";
	public final static String KEY_PAYMENT_AMOUNT_INTEGER = "amount";
	public final static String KEY_PAYMENT_ORDERID_STRING = "cpOrderId";
	public final static String KEY_PAYMENT_GC_ORDERID_STRING = "gcOrderId";
	public final static String KEY_PAYMENT_CALLBACKDATA_STRING = "cbData";
	public final static String KEY_CHANNELID_STRING = "channelId";

	public final static int UPDATE_FLAG_NONE = 0;
	public final static int UPDATE_FLAG_OPTIONAL = 1;
	public final static int UPDATE_FLAG_MANDATORY = 2;

	/**
	 * Passed as the status argument of notifyFinished. The payment callback uses 1, 9 and 32, and
	 * doInit passes a literal 0.
	 */
	public final static int STATUS_OK = 0;
	public final static int STATUS_CANCELLED = 1;
	public final static int STATUS_INIT_REQUIRED = 2;
	public final static int STATUS_LOGIN_REQUIRED = 3;
	public final static int STATUS_UNKNOWN_ERROR = 9;
	public final static int STATUS_LOGIN_FAIL = 16;
	public final static int STATUS_LOGIN_FAIL_FREEZED = 17;
	public final static int STATUS_PAYMENT_SUBMIT_FAIL = 32;
	
}
