/*
 * Implements the SDK's init and payment steps on top of the GameInterface billing API. doInit
 * first calls loadArgs, which parses Nto1SdkConfig.args_json into payCodeMap and two option
 * strings. It then initializes GameInterface and reports the music flag and those options as JSON.
 * doStartPayment looks up the amount in payCodeMap, picks a billing code and starts billing. Its
 * callback maps the result code either to a confirm step or to a failure status. doInit must run
 * before any payment, since payCodeMap is filled only there.
 */
package com.bw.gamecomb.smwyouxijidi;

import android.app.Activity;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.bw.gamecomb.lite.model.UserPayInfo;
import com.bw.gamecomb.lite.util.PayCodeDetails;
import com.bw.gamecomb.lite.util.TimeLimit;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.Constants;
import com.bw.gamecomb.stub.impl.GameCombSDKBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCombSDKSub extends GameCombSDKBase {

	/**
	 * Keyed by the amount parsed from each payCodes key. Each value holds that amount's codes in
	 * array order, as "code" or "code:kw". Only loadArgs fills it, and a repeated amount replaces
	 * the earlier entry.
	 */
	private HashMap<Integer, PayCodeDetails> payCodeMap = new HashMap<Integer, PayCodeDetails>();
	/**
	 * Raw config strings that stay null when their key is absent; doInit's JSONObject.put with a
	 * null value then leaves that key out.
	 */
	private String paytypeSupported;
	private String needLogin;
	
	/**
	 * Any JSONException, such as a missing payCodes object, is printed and ends parsing, keeping
	 * whatever was stored before it.
	 */
	private void loadArgs() {
		try {
			System.out.println("args ---->  " + Nto1SdkConfig.args_json);
			JSONObject config = new JSONObject(Nto1SdkConfig.args_json);
			JSONObject payCodes = config.getJSONObject("payCodes");
			System.out.println("jo2  --->  " + payCodes.toString());
			Iterator<String> iterator = payCodes.keys();
			while(iterator.hasNext()) {
				String amount = iterator.next();
				JSONArray entries = payCodes.getJSONArray(amount);
				String[] codes = new String[entries.length()];
				for(int i = 0 ; i < entries.length() ; i ++) {
					// Example: the 300 entry yields {"009:反弹器强化道具", "010:瞄准线强化道具"}, while an entry
					// without kw yields just its code.
					codes[i] = entries.getJSONObject(i).getString("code") + (entries.getJSONObject(i).has("kw") ? (":" + entries.getJSONObject(i).getString("kw")) : "");
				}
				PayCodeDetails details = new PayCodeDetails();
				details.setPayCodes(codes);
				payCodeMap.put(Integer.valueOf(amount), details);
			}
			
			if(config.has("paytypesupported"))
				paytypeSupported = config.getString("paytypesupported");
			
			if(config.has("isNeedLogin"))
				needLogin = config.getString("isNeedLogin");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void doInit(Activity ctx, String gameId, String channelId,
			int orientation, boolean dbg, Map<String, String> options,
			Callback result) {
		// Must come before the JSON below, which reads paytypeSupported and needLogin as loadArgs
		// sets them.
		loadArgs();
		
		GameInterface.initializeApp(ctx);
		
		JSONObject jo = new JSONObject();
		try {
			Log.i(TAG, "isMusicEnabled = " + GameInterface.isMusicEnabled());
			jo.put("isMusic", GameInterface.isMusicEnabled());
			jo.put(Constants.KEY_PAYMENT_TYPE, "Youxijidi");
			jo.put("paytype_supported", paytypeSupported);
			jo.put("isNeedLogin", needLogin);
			Log.i(TAG, "isMusicEnabled2 = " + jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reports status 0 even if building the JSON failed; the payload then holds only the keys
		// put before the exception.
		notifyFinished(result, 0, "", jo.toString());

		Log.i(TAG, "doInit youxijidi cid = " + channelId + " gid = " + gameId);
	}

	@Override
	protected void doStartPayment(final Activity ctx, final int amount, final String productCode, final String gcOrderId,
			final String cbData, int payType, final Callback md) {
		Log.i(TAG, "doStartPayment youxijidi cid = " + this.getChannelId() + " gid = " + gid);
		
		JSONObject jo = new JSONObject();
		Log.i(TAG, "doStartPayment SMWYouxijidi");
		try {
			Log.i(TAG, "doStartPayment SMWYouxijidi before out 1");
			// This payload goes to the callback on every outcome. Note that gcOrderId is stored
			// under the cpOrderId key.
			jo.put(Constants.KEY_PAYMENT_ORDERID_STRING, gcOrderId);
			Log.i(TAG, "doStartPayment SMWYouxijidi before out 2");
			jo.put(Constants.KEY_PAYMENT_CALLBACKDATA_STRING, cbData);
			Log.i(TAG, "doStartPayment SMWYouxijidi before out 3");
			jo.put(Constants.KEY_PAYMENT_AMOUNT_INTEGER, amount);
			Log.i(TAG, "doStartPayment SMWYouxijidi before out 4");
			jo.put(Constants.KEY_PAYMENT_TYPE, "SMWYouxijidi");
			jo.put(Constants.KEY_CHANNELID_STRING, getChannelId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "doStartPayment SMWYouxijidi before out ");
		final String out = jo.toString();
		Log.i(TAG, "doStartPayment SMWYouxijidi out = " + out);

		// The id returned here is passed both to doBilling and to UserPayInfo, separate from
		// gcOrderId.
		final String bwOrderId =  this.getSingleOrder();
		Log.i(TAG, "doStartPayment SMWYouxijidi bwOrderId = " + bwOrderId);
		
		// The amount must be a key from payCodes, and details.get picks the billing code for
		// productCode. Any other amount, or a payment before doInit, fails.
		PayCodeDetails details = payCodeMap.get(amount);
		if (details == null) {
			notifyFinished(md, Constants.STATUS_PAYMENT_SUBMIT_FAIL, "", out);
			return;
		}
		System.out.println("------------>    " + details.toString());

		GameInterface.doBilling(ctx,
				true, 
				true,
				details.get(productCode),
				bwOrderId,
				new GameInterface.IPayCallback() {

					@Override
					public void onResult(int resultCode, String billingIndex,
							Object arg2) {
						
						// Result 1 credits the amount through TimeLimit.addMoney and hands the
						// payload and md to startConfirm. Result 2 reports a submit failure, 3
						// reports a cancel, and any other value reports an unknown error.
						switch (resultCode) {
						case 1:
							String result = "购买道具：[" + billingIndex + "] 成功！";
							
							TimeLimit.addMoney(ctx, "SMWYouxijidi", amount);
							// Bundles both order ids, the amount as a decimal string, productCode
							// and cbData for the confirm step.
							UserPayInfo p = new UserPayInfo(bwOrderId, gcOrderId, "SMWYouxijidi", "", amount + "", productCode, cbData);
							startConfirm(ctx, p, out, md);
							break;
						case 2:
							result = "购买道具：[" + billingIndex + "] 失败！";
							
							notifyFinished(md, Constants.STATUS_PAYMENT_SUBMIT_FAIL, "", out);
							break;
						case 3:
							result = "购买道具：[" + billingIndex + "] 取消！";
							
							notifyFinished(md, Constants.STATUS_CANCELLED, "", out);
							break;

						default:
							result = "购买道具：[" + billingIndex + "] 未知错误！";
							
							notifyFinished(md, Constants.STATUS_UNKNOWN_ERROR, "", out);
							break;
						}
					}

				});
	}

}
