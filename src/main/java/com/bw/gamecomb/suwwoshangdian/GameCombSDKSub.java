/*
 * Adapts the base SDK's init and payment hooks to the dcLoader Utils payment SDK. doInit parses
 * the embedded config into an amount-to-PayCodeDetails map plus two flags and reports status 0
 * with a JSON describing pay type, music flag and flags. The payment SDK itself is initialized by
 * GamecombApplicationSub, not here. doStartPayment looks up the codes for the exact payMoney,
 * picks one by productName and calls Utils pay. Result value 1 confirms the order, while 2 reports
 * failure and 3 reports a cancel.
 */
package com.bw.gamecomb.suwwoshangdian;

import android.app.Activity;

import com.bw.gamecomb.lite.model.UserPayInfo;
import com.bw.gamecomb.lite.util.PayCodeDetails;
import com.bw.gamecomb.lite.util.TimeLimit;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.impl.GameCombSDKBase;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCombSDKSub extends GameCombSDKBase{

    /**
     * Filled only by loadArgs from doInit; keys are parsed with Integer.valueOf and looked up with
     * payMoney.
     */
    private HashMap<Integer, PayCodeDetails> payCodeDetailsMap = new HashMap<Integer, PayCodeDetails>();
    private String payTypeSupported;
    private String needLogin;
    
    private void loadArgs() {
        JSONObject obj;
        try {
            obj = new JSONObject(Nto1SdkConfig.args_json);
            JSONObject payCodes = obj.getJSONObject("payCodes");
            Iterator<String> iterator = payCodes.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                JSONArray array = payCodes.getJSONArray(key);
                String [] codes = new String [array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // Produces "code" or "code:kw"; for key 600 that is "010:" followed by its kw
                    // text.
                    codes[i] = array.getJSONObject(i).getString("code")+(array.getJSONObject(i).has("kw")?(":"+array.getJSONObject(i).getString("kw")):"");
                }
                PayCodeDetails details = new PayCodeDetails();
                details.setPayCodes(codes);
                payCodeDetailsMap.put(Integer.valueOf(key), details);
            }

            if (obj.has("paytypesupported")) {
                payTypeSupported = obj.getString("paytypesupported");
            }
            if (obj.has("isNeedLogin")) {
                needLogin = obj.getString("isNeedLogin");
            }
        } catch (JSONException e) {
            // A parse error keeps entries read so far, and doInit still reports status 0.
            e.printStackTrace();
        }
    }
    
    @Override
    protected void doInit(Activity context, String gameId, String channelId,
            int runMode, boolean isTest, Map<String, String> args, Callback result) {
        loadArgs();
        JSONObject object = new JSONObject();
        try {
            object.put("PayType", "Woshangdian");
            // Fixed to true; unlike the paytype and login values it does not come from the config.
            object.put("isMusic", true);
            object.put("paytype_supported", payTypeSupported);
            object.put("isNeedLogin", needLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Status 0 with an empty message.
        notifyFinished(result, 0, "", object.toString());
    }

    @Override
    protected void doStartPayment(final Activity context, final int payMoney, String productName,
            final String orderId, final String payUserId, int payMode,
            final Callback result) {
        JSONObject object = new JSONObject();
        try {
            object.put("cpOrderId", orderId);
            object.put("cbData", payUserId);
            object.put("amount", payMoney);
            object.put("PayType", "SUWWoshangdian");
            object.put("channelId", getChannelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shared by all outcomes, including the missing-code failure below.
        final String resultJson = object.toString();
        // A payMoney that has no configured price key fails the payment.
        PayCodeDetails details = payCodeDetailsMap.get(payMoney);
        if (details == null) {
            // Unlike the other adapter, failures here carry an empty message.
            notifyFinished(result, 32, "", resultJson);
            return;
        }
        // Fetched only after the lookup succeeds, so a missing code never requests it.
        final String singleOrder = getSingleOrder();
        //支付接口  
        String payCode = details.get(productName);
        // The listener given here receives this payment's outcome; the one registered at SDK init
        // does nothing.
        Utils.getInstances().pay(context, payCode,
          new Utils.UnipayPayResultListener() {
            //支付回调接口
            @Override
            public void PayResult(String paycode, int i, int j, String msg) {
              // Any value other than 1, 2 or 3 falls through, and result is never notified.
              switch (i) {
                //支付成功
              case 1:
                  // The amount is recorded under "SUWWoshangdian" before startConfirm receives
                  // result.
                  TimeLimit.addMoney(context, "SUWWoshangdian", payMoney);
                  UserPayInfo info = new UserPayInfo(singleOrder, orderId, "SUWWoshangdian", "", payMoney+"", productName, payUserId); //需要确认的参数
                  startConfirm(context, info, resultJson, result);
                break;
                //支付失败
              case 2:
                notifyFinished(result, 32, "", resultJson);
                break;
                //取消支付
              case 3:
                  notifyFinished(result, 1, "", resultJson);
                break;
              }
            }
          });
        
    }

}
