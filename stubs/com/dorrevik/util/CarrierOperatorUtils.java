/*
 * Stand-in for the pay SDK's carrier lookup (com.dorrevik.util.CarrierOperatorUtils): the SIM's
 * operator (MCC+MNC) as 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none.
 */
package com.dorrevik.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CarrierOperatorUtils {
    public static int getOperatorCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return 0;
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
            return 1;
        }
        if (op.equals("46001") || op.equals("46006")) {
            return 2;
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return 3;
        }
        return 0;
    }
}
