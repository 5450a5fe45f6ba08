/*
 * Stand-in for the channel pay SDK's result listener (com.dorrevik.OnPayResultListener).
 */
package com.dorrevik;

import android.app.Activity;

import com.dorrevik.data.to.PayTo;

public interface OnPayResultListener {
    void paySuccess(PayTo payTo);

    void payFailed(PayTo payTo, String message);

    void onPaySms(Activity activity, PayTo payTo, String code, int type);
}
