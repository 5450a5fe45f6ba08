/*
 * Stand-in for UnionPay's HCE session tracker (com.unionpay.mobile.android.hce.SessionTracker): the
 * open/closed state of one package's session.
 */
package com.unionpay.mobile.android.hce;

class SessionTracker {
    boolean closed;

    void markClosed() {
        closed = true;
    }
}
