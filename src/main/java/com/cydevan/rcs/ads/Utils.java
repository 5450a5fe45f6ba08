package com.cydevan.rcs.ads;

import android.provider.Settings;

import com.cydevan.fusion.Globals;

class Utils
{
    /** The device's Android id, which the ad service hashes to know a test device. */
    static String androidId() {
        // Needs Globals' activity; before setActivity is called, getActivity returns null.
        return Settings.Secure.getString(Globals.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
