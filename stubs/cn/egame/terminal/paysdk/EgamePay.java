/*
 * Stand-in for the China Telecom game pay SDK's entry (cn.egame.terminal.paysdk.EgamePay). The
 * carrier's pay screen is not part of this project: pay answers at once, unpaid (payFailed)
 * unless a test has called setPaidForTest(true).
 */
package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.Map;

public class EgamePay {
    /** Error code of an unpaid answer. */
    public static final int ERROR_UNPAID = -1;

    private static boolean s_paid = false;

    /** Only a test's own call makes the stand-in answer paid. */
    public static void setPaidForTest(boolean paid) {
        s_paid = paid;
    }

    public static void init(Context context) {
    }

    public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
        if (s_paid) {
            listener.paySuccess(params);
        } else {
            listener.payFailed(params, ERROR_UNPAID);
        }
    }
}
