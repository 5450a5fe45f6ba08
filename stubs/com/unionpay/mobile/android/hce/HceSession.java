/*
 * Stand-in for UnionPay's HCE session (com.unionpay.mobile.android.hce.HceSession): it keeps the
 * package records and session trackers, and its handler (main thread) passes the session's messages
 * to HceMessageHandler. Init marks it started, startNext counts its steps, and each package update
 * is kept in order in updatedPackages.
 */
package com.unionpay.mobile.android.hce;

import android.os.Handler;
import android.os.Looper;

import com.unionpay.mobile.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class HceSession {
    final HashMap<String, PackageRecord> packageRecords = new HashMap<String, PackageRecord>();
    final HashMap<String, SessionTracker> sessionTrackers = new HashMap<String, SessionTracker>();
    final List<String> updatedPackages = new ArrayList<String>();
    final Handler handler = new Handler(Looper.getMainLooper(), new HceMessageHandler(this));
    boolean initialized;
    int step;

    static void handleInitMessage(HceSession session) {
        session.initialized = true;
    }

    void startNext() {
        step++;
        LogUtil.debug("hce", "step " + step);
    }

    static void notifyPackageUpdated(HceSession session, String pkgName) {
        session.updatedPackages.add(pkgName);
    }
}
