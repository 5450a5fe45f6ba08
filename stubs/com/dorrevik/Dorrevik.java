/*
 * Stand-in for the channel pay SDK's entry (com.dorrevik.Dorrevik). The SDK's pay screen is not
 * part of this project: pay() answers at once, unpaid (payFailed) unless a test has called
 * setPaidForTest(true). The processor's results (paySuccess, payFail, payUnkown) reach the
 * listener of the payment under way.
 */
package com.dorrevik;

import android.app.Activity;
import android.content.Context;

import com.dorrevik.data.to.PayTo;

public class Dorrevik {
    private static Dorrevik s_instance;
    private static boolean s_paid = false;

    private OnPayResultListener m_listener;

    public static void init(Context context, String appId, String appKey, String merchantId) {
    }

    public static synchronized Dorrevik getInstance() {
        if (s_instance == null) {
            s_instance = new Dorrevik();
        }
        return s_instance;
    }

    /** Only a test's own call makes the stand-in answer paid. */
    public static void setPaidForTest(boolean paid) {
        s_paid = paid;
    }

    public void pay(Context context, PayTo payTo, OnPayResultListener listener) {
        m_listener = listener;
        if (s_paid) {
            paySuccess(null, payTo, 0);
        } else {
            payFail(null, payTo);
        }
    }

    public static void paySuccess(Activity activity, PayTo payTo, int payType) {
        OnPayResultListener listener = getInstance().m_listener;
        if (listener != null) {
            listener.paySuccess(payTo);
        }
    }

    public static void payFail(Activity activity, PayTo payTo) {
        OnPayResultListener listener = getInstance().m_listener;
        if (listener != null) {
            listener.payFailed(payTo, "fail");
        }
    }

    public static void payUnkown(Activity activity, PayTo payTo) {
        OnPayResultListener listener = getInstance().m_listener;
        if (listener != null) {
            listener.payFailed(payTo, "unknown");
        }
    }
}
