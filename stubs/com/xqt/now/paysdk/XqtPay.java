/*
 * Stand-in for the WeChat wallet order SDK (com.xqt.now.paysdk.XqtPay): Transit joins the order
 * fields into the order string for the ipaynow plug-in, or reports an error when the order number
 * or its sign is missing.
 */
package com.xqt.now.paysdk;

import android.app.Activity;

public class XqtPay {
    public static String consumerId;
    public static String mhtOrderName;
    public static String mhtOrderAmt;
    public static String mhtOrderDetail;
    public static String notifyUrl;
    public static String superid;
    public static String mhtOrderNo;
    public static String payChannelType;
    public static String sign;

    public interface XqtPayListener {
        void success(String order);

        void error(String message);
    }

    public static void Transit(Activity activity, XqtPayListener listener) {
        if (mhtOrderNo == null || sign == null) {
            listener.error("order incomplete");
            return;
        }
        listener.success("consumerId=" + consumerId + "&mhtOrderNo=" + mhtOrderNo + "&mhtOrderName=" + mhtOrderName
                + "&mhtOrderAmt=" + mhtOrderAmt + "&mhtOrderDetail=" + mhtOrderDetail + "&notifyUrl=" + notifyUrl
                + "&superid=" + superid + "&payChannelType=" + payChannelType + "&sign=" + sign);
    }
}
