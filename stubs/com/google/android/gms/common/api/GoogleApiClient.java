/*
 * Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient).
 * There is no sign-in service here: the player counts as signed in, so connect() succeeds and
 * reports onConnected to the registered callbacks, unless a test's own call to
 * setConnectFailsForTest(true) makes it report an unresolvable onConnectionFailed instead.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> m_callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> m_failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            m_failedListeners.add(listener);
            return this;
        }

        /**
         * The API is ignored, and build never checks that one was added, unlike the service's
         * Builder, which throws when none was.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(m_callbacks, m_failedListeners);
        }
    }

    private static boolean s_connectFails;
    private final List<ConnectionCallbacks> m_callbacks;
    private final List<OnConnectionFailedListener> m_failedListeners;
    private boolean m_connected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        m_callbacks = callbacks;
        m_failedListeners = failedListeners;
    }

    public static void setConnectFailsForTest(boolean fails) {
        s_connectFails = fails;
    }

    /**
     * Callbacks run inside this call, before connect returns, unlike the service's client, which
     * reports the connection later.
     */
    public void connect() {
        if (s_connectFails) {
            for (OnConnectionFailedListener listener : m_failedListeners) {
                listener.onConnectionFailed(new com.google.android.gms.common.ConnectionResult());
            }
            return;
        }
        m_connected = true;
        for (ConnectionCallbacks callbacks : m_callbacks) {
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        m_connected = false;
    }

    public boolean isConnected() {
        return m_connected;
    }
}
