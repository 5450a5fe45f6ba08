/*
 * Stand-in for the channel pay SDK's entry (com.dorrevik.Dorrevik). pay() makes the game's
 * listener the result listener that the pay processor reports to (ConstantsListener.resultListener)
 * and opens the SDK's pay screen (com.dorrevik.pay.PayActivity) for the order. The processor
 * reports each result itself, so paySuccess, payFail and payUnkown only close the pay screen.
 */
package com.dorrevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrevik.data.to.PayTo;
import com.dorrevik.pay.PayActivity;
import com.google.gson.Gson;

public class Dorrevik {
    private static Dorrevik s_instance;

    public static void init(Context context, String appId, String appKey, String merchantId) {
    }

    public static synchronized Dorrevik getInstance() {
        if (s_instance == null) {
            s_instance = new Dorrevik();
        }
        return s_instance;
    }

    public void pay(Context context, PayTo payTo, OnPayResultListener listener) {
        ConstantsListener.resultListener = listener;
        context.startActivity(new Intent(context, PayActivity.class)
                .putExtra(PayActivity.EXTRA_PAY_TO, new Gson().toJson(payTo)));
    }

    public static void paySuccess(Activity activity, PayTo payTo, int payType) {
        finishPay(activity);
    }

    public static void payFail(Activity activity, PayTo payTo) {
        finishPay(activity);
    }

    public static void payUnkown(Activity activity, PayTo payTo) {
        finishPay(activity);
    }

    private static void finishPay(Activity activity) {
        activity.finish();
    }
}
