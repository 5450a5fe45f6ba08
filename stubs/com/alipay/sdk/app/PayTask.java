/*
 * Stand-in for Alipay's pay call (com.alipay.sdk.app.PayTask): answers the order at once,
 * resultStatus 6001 (cancelled) unless a test made the payment apps paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import payapps.PaymentApps;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String payInfo, boolean showLoading) {
        String status = PaymentApps.answer("alipay", "9000", "6001");
        String result = status.equals("9000") ? payInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};result={" + result + "};memo={}";
    }
}
