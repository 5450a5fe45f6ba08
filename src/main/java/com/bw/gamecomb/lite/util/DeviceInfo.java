/*
 * Gathers device and SIM identifiers and build details into static fields, which other code reads
 * through the getters. The static block seeds most identifiers with "0", so they are non-null
 * before initialize runs. initialize fills them from TelephonyManager, the secure settings, the
 * wlan0 sysfs file and Build. It keeps a weak reference to the context so that updateImsi can
 * query the subscriber id again later and rebuild combinedId.
 */
package com.bw.gamecomb.lite.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;

public final class DeviceInfo {
    static final Map<String, String> infoMap = new Hashtable<>();
    static String androidId;
    /**
     * Weak so that this class does not hold the context alive; updateImsi skips its work once the
     * context has been collected.
     */
    private static WeakReference<Context> contextRef;
    static String imei;
    static String imsi;
    static String iccid;
    /**
     * Built as imei_imsi_androidId by updateImsi.
     */
    static String combinedId;
    static String osVersion;
    static String model;
    static String fingerprint;
    static String macAddress;

    public static String getImei() {
        return imei;
    }

    /**
     * Checks each character from the end and returns true only if every one is an ASCII digit; an
     * empty string also gives true.
     */
    private static boolean isNumeric(String str) {
        boolean numeric = true;
        int length = str.length();
        while (true) {
            length--;
            if (length < 0) {
                break;
            }
            char c = str.charAt(length);
            if (c < '0' || c > '9') {
                numeric = false;
            }
        }
        return numeric;
    }

    public static String getAndroidId() {
        return androidId;
    }

    static {
        imei = "0";
        imsi = "0";
        iccid = "0";
        combinedId = "0_0_0";
        osVersion = "Android-0";
        androidId = "0";
        macAddress = "0";
    }

    // Numeric ids keep their first 15 digits; others are read as hex and keep the last 15 decimal digits.
    public static String normalizeId(String id) {
        String result;
        if (isNumeric(id)) {
            result = id;
            if (result.length() > 15) {
                result = result.substring(0, 15);
            }
        } else {
            try {
                // Example: "ff" becomes "255". A decimal result longer than 15 digits keeps its
                // low-order 15 characters.
                String decimal = String.valueOf(BigIntRadixCodec.parseRadix(id, 16));
                result = decimal.length() > 15 ? decimal.substring(decimal.length() - 15, decimal.length()) : decimal;
            } catch (Exception e) {
                // Any exception while parsing or cutting the string falls back to "0".
                result = "0";
            }
        }
        return result;
    }

    public static void initialize(Context context) {
        // Stored first because updateImsi reads it at the end of this method.
        contextRef = new WeakReference<>(context);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // An exception, such as a SecurityException when the permission is not granted, is
            // printed and the field keeps its earlier value; the check below turns null or empty
            // into "0".
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imei == null || imei.length() == 0) {
            imei = "0";
        }
        try {
            iccid = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (iccid == null || iccid.length() == 0) {
            iccid = "0";
        }
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String line = "";
        String mac = "";
        // first line of the wlan0 MAC address, separators removed
        try {
            // Reads the interface address through a shell cat and keeps only the first line,
            // trimmed.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(process.getInputStream()));
            while (line != null) {
                line = lineNumberReader.readLine();
                if (line != null) {
                    mac = line.trim();
                    break;
                }
            }
            lineNumberReader.close();
            process.destroy();
            // Removes '-' and ':', so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". If the command
            // prints no line, the result is an empty string rather than "0".
            macAddress = mac.replace("-", "").replace(":", "");
        } catch (IOException e) {
            macAddress = "0";
        }
        if (androidId == null || androidId.length() == 0) {
            androidId = "0";
        }
        // Runs after imei and androidId have their "0" defaults applied, so combinedId is built
        // from those final values.
        updateImsi();
        osVersion = "Android-" + Build.VERSION.RELEASE;
        model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        fingerprint = Build.FINGERPRINT;
        if (fingerprint == null) {
            fingerprint = "";
        }
        if (Logger.debugEnabled) {
            Logger.info("IMEI: " + imei);
            Logger.info("IMSI: " + imsi);
            Logger.info("AndroidID: " + androidId);
            Logger.info("iccid: " + iccid);
            Logger.info("version: " + osVersion);
            Logger.info("model: " + model);
            Logger.info("fingerPrint: " + fingerprint);
            Logger.info("combinedId: " + combinedId);
        }
    }

    static void updateImsi() {
        Context context = contextRef.get();
        if (context != null) {
            // A fresh TelephonyManager is fetched so the current SIM is read each time.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                String subscriberId = telephonyManager.getSubscriberId();
                if (subscriberId == null || subscriberId.length() == 0) {
                    subscriberId = "0";
                }
                // Logs and replaces imsi only when the value changes, compared without regard to
                // case; combinedId is rebuilt either way.
                if (!subscriberId.equalsIgnoreCase(imsi)) {
                    Logger.info("IMSI(NEW): " + subscriberId);
                    imsi = subscriberId;
                }
                combinedId = imei + "_" + imsi + "_" + androidId;
            } catch (Exception e) {
                // On failure, imsi and combinedId keep their earlier values.
                e.printStackTrace();
            }
        }
    }

    public static String getModel() {
        return model;
    }
}
