/*
 * Stand-in for Google Play services' pending result (com.google.android.gms.common.api): the
 * stand-in service answers at once, so the callback runs when it is set.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R m_result;

    public PendingResult(R result) {
        m_result = result;
    }

    /**
     * Ignores the timeout; the service reports a timeout status once it passes.
     */
    public void setResultCallback(ResultCallback<R> callback, long time, TimeUnit units) {
        callback.onResult(m_result);
    }
}
