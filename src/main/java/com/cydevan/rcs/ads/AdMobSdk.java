/*
 * Picks the banner or interstitial implementation and builds the ad requests both use, applying
 * the child-directed flag. A zone named "demo-interstitials" or "demo-banners" also registers this
 * device as a test device.
 */
package com.cydevan.rcs.ads;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.security.MessageDigest;

class AdMobSdk
{
    private static final String TAG = "AdMobSdk";

    public static AdsSdkBase createSdk(boolean banner) {
        if (banner) {
            return new AdMobSdkBanner();
        } else{
            return new AdMobSdkInterstitial();
        }
    }

    public static AdRequest createRequest(String zoneId, boolean coppaEnabled) {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.tagForChildDirectedTreatment(coppaEnabled);

        // Test-device registration is skipped if hashing fails and returns null.
        if (zoneId != null && (zoneId.equals("demo-interstitials") || zoneId.equals("demo-banners"))) {
            String deviceId = getMd5HashedDeviceId();
            if (deviceId != null) {
                Log.d(TAG, "adding test device id: " + deviceId);
                builder.addTestDevice(deviceId);
            }
        }

        return builder.build();
    }

    /**
     * Hashes the string from Utils.androidId() with MD5 and prints each byte as two uppercase hex
     * digits, so the 16-byte digest gives a 32-character id. On any exception it logs and returns
     * null.
     */
    private static String getMd5HashedDeviceId() {
        String hashedId = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(Utils.androidId().getBytes());

            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();
            for (byte b : byteData) {
                sb.append(String.format("%02X", b));
            }
            hashedId = sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "md5 hashing failed: " + e.getMessage());
        }
        return hashedId;
    }
}
