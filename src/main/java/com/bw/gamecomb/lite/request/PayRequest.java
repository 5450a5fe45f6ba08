/*
 * Builds an order request from a PaymentRequest plus game id, channel id and pay type, and posts
 * it to the order endpoint. It keeps the server order id, notify URL and result map for the
 * getters.
 */
package com.bw.gamecomb.lite.request;

import com.bw.gamecomb.lite.model.PayReq;
import com.bw.gamecomb.lite.model.PayResp;
import com.bw.gamecomb.lite.util.SDKHelper;

import java.util.Map;

/**
 * 下订单request
 * 
 */
public class PayRequest extends BaseRequest {

    String bwOrderId;
    String notifyUrl;
    Map<String, String> result;

    public int pay(final String cmd, final String gameId, final String channelId, final PaymentRequest paymentRequest) throws Exception {
        PayReq req = new PayReq();
        req.setGameId(gameId);
        req.setChannelId(channelId);
        req.setPayType(cmd);
        // The user id is the device UDID and the Android id joined by an underscore.
        req.setUserId(SDKHelper.getUDID() + "_" + SDKHelper.getAndroidId());
        req.setOrderId(paymentRequest.orderId);
        req.setProduct(paymentRequest.product);
        req.setRechargeAmount(paymentRequest.rechargeAmount);
        req.setConsumeAmount(paymentRequest.consumeAmount);
        // Uses "RMB" when the caller gives no currency; the back URL below likewise falls back to
        // a fixed value when null.
        req.setCurrency(paymentRequest.currency == null ? "RMB" : paymentRequest.currency);
        req.setGameServerZone(paymentRequest.gameServerZone);
        req.setExtra(paymentRequest.extra);
        req.setBackUrl(paymentRequest.backUrl == null ? "http://bwsdkwebviewclose":paymentRequest.backUrl);
        req.setPayInfo(paymentRequest.payInfo);
        PayResp resp = (PayResp) post("/json_order.do", req, PayResp.class);
        // Replaces the code and msg that post stored. A server code of 0 is reported as 20, and
        // any other code passes through unchanged.
        code = resp.getCode();
        if(code == 0){
            code = 20 ;
        }
        msg = resp.getMsg();
        bwOrderId = resp.getBwOrderId();
        notifyUrl = resp.getNotifyUrl();
        result = resp.getResult();
        return getCode();
    }

    public String getBwOrderId() {
        return bwOrderId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public Map<String, String> getResult() {
        return result;
    }

}
