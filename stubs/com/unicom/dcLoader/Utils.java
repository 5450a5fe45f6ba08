/*
 * Stand-in for the China Unicom store pay SDK's entry (com.unicom.dcLoader.Utils). The carrier's
 * pay screen is not part of this project: pay answers at once, unpaid (flag 2, failed) unless a
 * test has called setPaidForTest(true) (flag 1, paid).
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
    private static Utils s_instance;
    private static boolean s_paid = false;

    public interface UnipayPayResultListener {
        void PayResult(String payCode, int flag, int flag2, String message);
    }

    public static synchronized Utils getInstances() {
        if (s_instance == null) {
            s_instance = new Utils();
        }
        return s_instance;
    }

    /** Only a test's own call makes the stand-in answer paid. */
    public static void setPaidForTest(boolean paid) {
        s_paid = paid;
    }

    public void initSDK(Context context, UnipayPayResultListener listener) {
    }

    public void pay(Context context, String payCode, UnipayPayResultListener listener) {
        listener.PayResult(payCode, s_paid ? 1 : 2, 0, s_paid ? "paid" : "unpaid");
    }
}
