/*
 * Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient).
 * There is no sign-in service here: the player counts as signed in, so connect() succeeds and
 * reports onConnected to the registered callbacks.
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

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(m_callbacks);
        }
    }

    private final List<ConnectionCallbacks> m_callbacks;
    private boolean m_connected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        m_callbacks = callbacks;
    }

    public void connect() {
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
