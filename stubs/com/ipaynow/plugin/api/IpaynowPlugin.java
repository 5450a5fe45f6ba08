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
        boolean paid = PaymentApps.paid();
        Intent answer = new Intent().putExtra("respCode", paid ? "00" : "02")
                .putExtra("respMsg", paid ? "paid" : "cancelled");
        PaymentApps.answer(activity, 0, answer);
    }
}
