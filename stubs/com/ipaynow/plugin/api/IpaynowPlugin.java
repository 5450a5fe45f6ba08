/*
 * Stand-in for the ipaynow pay plug-in (com.ipaynow.plugin.api.IpaynowPlugin): answers the order
 * with request code 0 and respCode 02 (cancelled), or 00 if a test made it paid.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;

import payapps.PaymentApps;

public class IpaynowPlugin {
    public static void pay(Activity activity, String order) {
        String respCode = PaymentApps.answer("ipaynow", "00", "02");
        Intent answer = new Intent().putExtra("respCode", respCode)
                .putExtra("respMsg", respCode.equals("00") ? "paid" : "cancelled");
        PaymentApps.deliver(activity, 0, answer);
    }
}
