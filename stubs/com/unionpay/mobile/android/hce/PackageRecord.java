/*
 * Stand-in for UnionPay's HCE package record (com.unionpay.mobile.android.hce.PackageRecord): what
 * the session knows of one HCE payment package.
 */
package com.unionpay.mobile.android.hce;

class PackageRecord {
    final String pkgName;
    String result;
    String reserved;
    boolean loaded;
    boolean closed;

    PackageRecord(String pkgName) {
        this.pkgName = pkgName;
    }

    void setResult(String result) {
        this.result = result;
    }

    void setReserved(String reserved) {
        this.reserved = reserved;
    }

    void markLoaded() {
        loaded = true;
    }

    void markClosed() {
        closed = true;
    }
}
