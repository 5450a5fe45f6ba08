/*
 * Stand-in for the China Mobile game billing SDK's entry (cn.cmgame.billing.api.GameInterface).
 * The carrier's billing screen is not part of this project: doBilling answers at once, unpaid
 * (result 2, failed) unless a test has called setPaidForTest(true) (result 1, paid).
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {
    private static boolean s_paid = false;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object extra);
    }

    /** Only a test's own call makes the stand-in answer paid. */
    public static void setPaidForTest(boolean paid) {
        s_paid = paid;
    }

    public static void initializeApp(Activity activity) {
    }

    public static boolean isMusicEnabled() {
        return true;
    }

    public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
            String cpParam, IPayCallback callback) {
        callback.onResult(s_paid ? 1 : 2, billingIndex, null);
    }
}
