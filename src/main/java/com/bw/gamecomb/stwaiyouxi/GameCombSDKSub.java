/*
 * Adapts the base SDK's init and payment hooks to the EgamePay SDK. doInit fills payCodeDetailsMap
 * and two flags from the embedded config JSON, initializes EgamePay and reports status 0 with a
 * JSON of pay type and flags. doStartPayment builds a result JSON, finds the pay codes for the
 * exact payMoney and passes the code chosen by productName to EgamePay. The listener then confirms
 * a success, or reports code 32 for a failure and 1 for a cancel. doInit must run before
 * doStartPayment, since only loadArgs fills the map.
 */
package com.bw.gamecomb.stwaiyouxi;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.bw.gamecomb.lite.model.UserPayInfo;
import com.bw.gamecomb.lite.util.Logger;
import com.bw.gamecomb.lite.util.PayCodeDetails;
import com.bw.gamecomb.lite.util.TimeLimit;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.impl.GameCombSDKBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCombSDKSub extends GameCombSDKBase{

    /**
     * Keys come from the payCodes keys through Integer.valueOf. A non-numeric key throws
     * NumberFormatException, which the JSONException catch does not handle. A repeated loadArgs
     * overwrites entries by key rather than adding duplicates.
     */
    private HashMap<Integer, PayCodeDetails> payCodeDetailsMap = new HashMap<Integer, PayCodeDetails>();
    /**
     * Stays null if the config lacks the key; org.json's put with a null value removes the
     * mapping, so doInit's JSON then omits it.
     */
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
                    // Each entry becomes "code" or "code:kw"; for example key 400 yields the
                    // single string "TOOL19:" followed by its kw text.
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
            e.printStackTrace();
        }
        
    }
    @Override
    protected void doInit(Activity context, String gameId, String channelId,
            int runMode, boolean isTest, Map<String, String> args, Callback result) {
        loadArgs();
        // Must precede any EgamePay.pay call made by doStartPayment.
        EgamePay.init(context);// 初始化支付SDK
        JSONObject object = new JSONObject();
        try {
            object.put("PayType", "Aiyouxi");
            object.put("paytype_supported", payTypeSupported);
            object.put("isNeedLogin", needLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyFinished(result, 0, "", object.toString());
    }

    @Override
    protected void doStartPayment(final Activity context, final int payMoney, String productName,
            final String orderId, final String payUserId, int payMode,
            final Callback result) {
        final JSONObject object = new JSONObject();
        try {
            object.put("cpOrderId", orderId);
            object.put("cbData", payUserId);
            object.put("amount", payMoney);
            object.put("PayType", "STWAiyouxi");
            object.put("channelId", getChannelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Built before the lookup so every outcome, including the missing-code failure, returns
        // the same JSON.
        final String resultJson = object.toString();
        // Captured now because the listener runs later and reads it from this final local.
        final String singleOrder = getSingleOrder();
        // payMoney must match one of the configured price keys; otherwise the payment fails.
        final PayCodeDetails details = payCodeDetailsMap.get(payMoney);
        if (details == null) {
            notifyFinished(result, 32, "支付失败", resultJson);
            return;
        }
        Map<String, String> infos = new HashMap<String, String>();
        // For payMoney 300 the details hold two codes, so productName decides which one becomes
        // the toolsAlias.
        infos.put("toolsAlias", details.get(productName));
        EgamePay.pay(context, infos, new EgamePayListener() {
            @Override
            public void paySuccess(Map<String, String> params) {
                // The amount is recorded under "STWAiyouxi" before confirmation starts.
                TimeLimit.addMoney(context, "STWAiyouxi", payMoney);
                UserPayInfo info = new UserPayInfo(singleOrder, orderId, "STWAiyouxi", "xx001", payMoney+"", productName, payUserId); //需要确认的参数
                // No notifyFinished here; result is handed to startConfirm along with the same
                // resultJson.
                startConfirm(context, info, resultJson, result);
            }

            @Override
            public void payFailed(Map<String, String> params, int errorInt) {
                Logger.info("aiyouxi pay fail ---->  支付失败：错误代码："+errorInt);
                // The SDK error number appears only in the message; the status stays 32, as for a
                // missing pay code.
                notifyFinished(result, 32, "支付失败：错误代码："+errorInt, resultJson);
            }

            @Override
            public void payCancel(Map<String, String> params) {
                Logger.info("aiyouxi pay cancelled ---->  支付已取消");
                // Status 1 lets callers tell a cancel from the failure status 32.
                notifyFinished(result, 1, "支付已取消", resultJson);
            }
        });
    }

}
