/*
 * Stand-in for the ad service's request (com.google.android.gms.ads.AdRequest). It keeps what
 * the request asks for; isTestDevice tells, as the service does, whether this device was added
 * as a test device (the upper-case MD5 hex of its Android id).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Set<String> m_testDevices;

    private AdRequest(Builder builder) {
        m_testDevices = new HashSet<String>(builder.m_testDevices);
    }

    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
            return m_testDevices.contains(String.format("%032X", new BigInteger(1, md5)));
        } catch (Exception e) {
            return false;
        }
    }

    public static final class Builder {
        private final Set<String> m_testDevices = new HashSet<String>();

        public Builder addTestDevice(String deviceId) {
            m_testDevices.add(deviceId);
            return this;
        }

        /** A blank ad suits every audience: nothing to change. */
        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            // The flag is dropped in this stub; the Mobile Ads SDK sends it with the request.
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
