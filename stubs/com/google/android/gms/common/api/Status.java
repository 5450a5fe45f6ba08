/*
 * Stand-in for Google Play services' call status (com.google.android.gms.common.api.Status).
 */
package com.google.android.gms.common.api;

public final class Status {
    private final int m_statusCode;

    public Status(int statusCode) {
        m_statusCode = statusCode;
    }

    public int getStatusCode() {
        return m_statusCode;
    }
}
