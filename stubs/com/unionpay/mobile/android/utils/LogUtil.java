/*
 * Stand-in for UnionPay's logger (com.unionpay.mobile.android.utils.LogUtil).
 */
package com.unionpay.mobile.android.utils;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
