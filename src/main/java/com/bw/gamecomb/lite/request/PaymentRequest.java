package com.bw.gamecomb.lite.request;

import java.util.Map;

/**
 * An order as the game asks for it; PayRequest copies it into the PayReq it sends.
 */
public class PaymentRequest {
	public String orderId;
	public String product;
	/**
	 * Integer rather than int, so an amount that was never set stays null.
	 */
	public Integer rechargeAmount;
	public Integer consumeAmount;
	public String currency;
	public String gameServerZone;
	public String extra;
	public String backUrl;
	public Map<String, String> payInfo;
}
