/*
 * Pay request model holding order, amount, currency, user and callback values set by the caller.
 * Its channel and game id getters override the parent's so they return stored fields instead of
 * the SdkConfig2 values.
 */
package com.bw.gamecomb.lite.model;

import java.util.HashMap;
import java.util.Map;

public class PayReq extends CommnReq {
	private String payType;
	private String gameServerZone;
	private String product;
	private String orderId;
	private Integer rechargeAmount;
	private Integer consumeAmount;
	private String currency;
	private String backUrl;
	private String userId;
	private String channelId;
	private String gameId;
	private String extra;
	/**
	 * The map is final and is refilled in place, so a reference taken from getPayInfo keeps seeing
	 * later setPayInfo contents.
	 */
	private final HashMap<String, String> payInfo = new HashMap<String, String>();

	/**
	 * Replaces every entry: a null argument leaves the map empty instead of keeping the old
	 * entries.
	 */
	public void setPayInfo(Map<String, String> thePayInfo) {
		payInfo.clear();
		if (thePayInfo != null){
			payInfo.putAll(thePayInfo);
		}
	}

	/**
	 * Returns the internal map itself, so changes made by the caller alter this request.
	 */
	public Map<String, String> getPayInfo() {
		return payInfo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public Integer getRechargeAmount() {
		return rechargeAmount;
	}

	public void setRechargeAmount(Integer rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

	public Integer getConsumeAmount() {
		return consumeAmount;
	}

	public void setConsumeAmount(Integer consumeAmount) {
		this.consumeAmount = consumeAmount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}

	public String getGameServerZone() {
		return gameServerZone;
	}

	public void setGameServerZone(String gameServerZone) {
		this.gameServerZone = gameServerZone;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}	
	
	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**
	 * Unlike the parent, which reads the app key from SdkConfig2, this returns null until
	 * setChannelId is called.
	 */
	@Override
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * Likewise returns null until setGameId is called, instead of the configured app id.
	 */
	@Override
	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
}
