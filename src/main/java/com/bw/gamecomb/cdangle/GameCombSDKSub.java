/*
 * Channel variant of GameCombSDKBase. Init reports success at once, with the pay type and login
 * flag read from Nto1SdkConfig. Payment first places an order through performGcPayment. When that
 * step reports status 20, the order id and the returned productId start a Dorrevik payment. The
 * outcome goes to the caller's callback as 0 on success or 32 on failure, each time with the same
 * JSON payment summary.
 */
package com.bw.gamecomb.cdangle;

import android.app.Activity;

import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.lite.util.Logger;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.impl.GameCombSDKBase;
import com.dorrevik.Dorrevik;
import com.dorrevik.OnPayResultListener;
import com.dorrevik.data.to.PayTo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCombSDKSub extends GameCombSDKBase {

	private String payTypeSupported;
	private String needLogin;
	private Callback paymentCallback;

	/**
	 * Reports status 0 even when the config fails to parse. With the current Nto1SdkConfig, data
	 * holds paytype_supported "2" and isNeedLogin "false".
	 */
	@Override
	protected void doInit(Activity context, String gameId, String channelId, int orientation, boolean testMode,
			Map<String, String> extraArgs, Callback callback) {

		loadArgs();

		JSONObject json = new JSONObject();
		try {
			json.put("paytype_supported", payTypeSupported);
			json.put("isNeedLogin", needLogin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifyFinished(callback, 0, "初始化成功", json.toString());
	}

	/**
	 * Keys absent from the config leave the fields as they were, null on the first call. The key
	 * "paytypesupported" is read here but written by doInit as "paytype_supported".
	 */
	private void loadArgs() {
		// 从静态字段里拿登陆状态和支付方式
		try {
			JSONObject jsobj = new JSONObject(Nto1SdkConfig.args_json);
			if (jsobj.has("paytypesupported")) {
				payTypeSupported = jsobj.getString("paytypesupported");
			}
			if (jsobj.has("isNeedLogin")) {
				needLogin = jsobj.getString("isNeedLogin");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void doStartPayment(final Activity context, int payMoney, String productName, String orderId,
			String extraData, int payMethod, final Callback callback) {
		paymentCallback = callback;
		
		// payInfo carries the game's orderId and extraData, not bwOrderId. The same string goes
		// back for success and for each failure.
		JSONObject json = new JSONObject();
		try {
			json.put("PayType", "dangle");
			json.put("cbData", extraData);
			json.put("amount", payMoney);
			json.put("cpOrderId", orderId);
			json.put("channelId", getChannelId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String payInfo = json.toString();

		performGcPayment(context, "dcnSingle", payMoney, productName, "", extraData, new HashMap(),
				new BwPayTask.PayTaskListener() {

					@Override
					public void onFinished(int status, String msg, String bwOrderId, String notifyUrl,
							Map<String, String> result) {
						Logger.info("status --->  " + status);
						Logger.info("bworderId --->  " + bwOrderId);
						Logger.info("result --->  " + result);
						// Only status 20 from the order step starts the Dorrevik payment; any other
						// status ends with code 32.
						if (20 == status) {
							// The Dorrevik transaction number is the order id from
							// performGcPayment. If result has no "productId", the pay code is set
							// to null.
							PayTo payTo = new PayTo();// 生成订单
							payTo.setTransNo(bwOrderId);// 设定自己的订单号
							payTo.setDcnPayCode(result.get("productId"));
				        	Dorrevik.getInstance().pay(context,payTo,new OnPayResultListener() {
								
								@Override
								public void payFailed(PayTo arg0, String arg1) {
									notifyFinished(callback, 32, "支付失败", payInfo);
								}
								
								@Override
								public void paySuccess(PayTo arg0) {
									notifyFinished(callback, 0, "支付成功", payInfo);
								}
								
								// Only logged. The callback waits for payFailed or paySuccess.
								@Override
								public void onPaySms(Activity arg0, PayTo arg1, String arg2,
										int arg3) {
									Logger.info("运营商支付");
								}
							});
						} else {
							notifyFinished(callback, 32, "支付失败", payInfo);
						}
					}
				});

	}

}
