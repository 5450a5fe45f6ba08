/*
 * Stand-in for the NFC pay plug-in (com.wepayplugin.nfcstd.WepayPlugin): answers the request to
 * the fragment's activity with request code reqCod and result cancel, or success if a test made it
 * paid.
 */
package com.wepayplugin.nfcstd;

import android.app.Fragment;
import android.content.Intent;

import payapps.PaymentApps;

public class WepayPlugin {
    public static final int reqCod = 1001;
    private static final WepayPlugin s_instance = new WepayPlugin();

    public static WepayPlugin getInstance() {
        return s_instance;
    }

    public void genWepayPayRequestJarFrag(Fragment fragment, String request, boolean showLoading) {
        Intent answer = new Intent().putExtra("result", PaymentApps.answer("wepay", "success", "cancel"));
        PaymentApps.deliver(fragment.getActivity(), reqCod, answer);
    }
}
