/*
 * Stand-in for the pay SDK's server addresses (com.dorrevik.data.PayApi). The base address is the
 * setting (system property) dorrevik.pay.server, e.g. http://127.0.0.1:PORT/ of the local server
 * stand-in (com.dorrevik.server.PayServer).
 */
package com.dorrevik.data;

import android.net.Uri;
import android.util.Log;

public class PayApi {
    public static final String SERVER_SETTING = "dorrevik.pay.server";

    public static String buildUrl(String path, String channelId, String dcnPayCode, String transNo) {
        Uri.Builder builder = Uri.parse(System.getProperty(SERVER_SETTING, "http://127.0.0.1/")).buildUpon()
                .appendEncodedPath(path);
        appendParameter(builder, "channelId", channelId);
        appendParameter(builder, "dcnPayCode", dcnPayCode);
        appendParameter(builder, "transNo", transNo);
        return builder.build().toString();
    }

    private static void appendParameter(Uri.Builder builder, String name, String value) {
        if (value != null) {
            builder.appendQueryParameter(name, value);
        }
    }

    public static void handleNetworkError() {
        Log.w("paysdk", "pay server not reachable");
    }
}
