/*
 * Stand-in for the UnionPay payment app's entry (com.unionpay.UPPayAssistEx): the app answers the
 * order (tn) with request code 10 and pay_result cancel, or success if a test made it paid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import payapps.PaymentApps;

public class UPPayAssistEx {
    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent answer = new Intent().putExtra("pay_result", PaymentApps.answer("unionpay", "success", "cancel"));
        PaymentApps.deliver(activity, 10, answer);
        return 0;
    }
}
