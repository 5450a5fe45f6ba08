/*
 * Stand-in for Google Play services' connection result (com.google.android.gms.common).
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int m_errorCode;

    public ConnectionResult(int errorCode) {
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + m_errorCode + "}";
    }
}
