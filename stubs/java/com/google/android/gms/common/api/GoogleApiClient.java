// Stand-in for Google Play services' GoogleApiClient: connects at once and keeps the context for the location API.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle _connectionHint);

        void onConnectionSuspended(int _cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult _result);
    }

    private final Context m_context;
    private final ArrayList<ConnectionCallbacks> m_alCallbacks;
    private boolean m_bConnected;

    private GoogleApiClient(Context _context, ArrayList<ConnectionCallbacks> _callbacks) {
        m_context = _context.getApplicationContext() != null ? _context.getApplicationContext() : _context;
        m_alCallbacks = _callbacks;
    }

    public Context getContext() {
        return m_context;
    }

    /**
     * Each onConnected runs at once, inside connect; the real client connects asynchronously and
     * calls back later.
     */
    public void connect() {
        if (!m_bConnected) {
            m_bConnected = true;
            for (ConnectionCallbacks callbacks : m_alCallbacks) {
                callbacks.onConnected(null);
            }
        }
    }

    public void disconnect() {
        m_bConnected = false;
    }

    public boolean isConnected() {
        return m_bConnected;
    }

    public static class Builder {

        private final Context m_context;
        private final ArrayList<ConnectionCallbacks> m_alCallbacks = new ArrayList<>();

        public Builder(Context _context) {
            m_context = _context;
        }

        /**
         * The API is ignored here; the real builder throws on build if none was added.
         */
        public Builder addApi(Api _api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks _callbacks) {
            m_alCallbacks.add(_callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener _listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(m_context, m_alCallbacks);
        }
    }
}
