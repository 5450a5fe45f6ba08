/*
 * Collects device and SIM identifiers once in init and caches them in static fields that the
 * getters return, falling back to "0" for the telephony ids and the Android id. The subscriber id
 * is read again on every getUUID and getCombinedId call through the weakly held context, so a SIM
 * change updates both it and the combined id imei_imsi_androidId. init must run first, because
 * updateImsiRelated reads contextRef. Also offers a connectivity check, an MD5 hex helper and a
 * converter that cuts an identifier to at most 15 digits.
 */
package com.bw.gamecomb.lite.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Map;

public final class SDKHelper {
    /**
     * Weak, so the cache does not keep the context alive; once the context is collected,
     * updateImsiRelated leaves imsi and combinedId unchanged.
     */
    private static WeakReference<Context> contextRef;
    static String imei = "0";
    static String imsi = "0";
    static String androidId = "0"; // android.provider.Settings.Secure.ANDROID_ID
    static String iccid = "0";
    static String macSerial = "0";
    /**
     * Built at class load from the initial values, so it reads "0_0_0" until updateImsiRelated
     * rebuilds it.
     */
    static String combinedId = imei + "_" + imsi + "_" + androidId;
    static String version = "Android-0";
    static String model;
    static String fingerPrint;
    /**
     * Hashtable, so single operations are synchronized and null keys or values are rejected.
     */
    static final Map<String, String> pkgList = new Hashtable<String, String>();

    public static String getAndroidId() {
        return SDKHelper.androidId;
    }

    public static String getCombinedId() {
        updateImsiRelated();
        return SDKHelper.combinedId;
    }

    public static String getFingerPrint() {
        return fingerPrint;
    }

    public static String getICCID() {
        return SDKHelper.iccid;
    }

    public static String getModel() {
        return SDKHelper.model;
    }

    public static String getOsAndVersion() {
        return SDKHelper.version;
    }

    public static Map<String, String> getPkgList() {
        return SDKHelper.pkgList;
    }

    /**
     * All-digit input is cut to its first 15 characters, and an empty string passes through as "".
     * Any other input goes to BigIntRadixCodec.parseRadix with radix 16, and its decimal string is
     * cut to its last 15 characters; any exception there gives "0". Null input throws from
     * isNumeric before the try.
     */
    public static String getTheImei(String input) {
        String theImei;
        if (isNumeric(input)) {
            if (input.length() > 15) {
                theImei = input.substring(0, 15);
            } else {
                theImei = input;
            }
        } else {
            try {
                theImei = String.valueOf(BigIntRadixCodec.parseRadix(input, 16));
                if (theImei.length() > 15) {
                    theImei = theImei.substring(theImei.length() - 15,
                            theImei.length());
                }
            } catch (Exception e) {
                theImei = "0";
            }
        }
        return theImei;
    }

    public static String getUDID() {
        return SDKHelper.imei;
    }

    public static String getUUID() {
        updateImsiRelated();
        return SDKHelper.imsi;
    }

    /**
     * Each lookup has its own try, so one failure, such as a SecurityException when the
     * phone-state permission is missing, leaves only that field at its previous value. The checks
     * after each lookup turn null or empty into "0".
     */
    public static void init(Context context) {
        contextRef = new WeakReference<Context>(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imei == null || imei.length() == 0) {
            imei = "0";
        }
        try {
            iccid = tm.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (iccid == null || iccid.length() == 0) {
            iccid = "0";
        }

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String macSerialStr = "";
        try {
            // Runs cat on the sysfs wlan0 address file and keeps only its first line, trimmed and
            // stripped of '-' and ':'; a hypothetical "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
            // No output leaves "", and only an IOException sets "0".
            Process process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line_Str = "";
            while (line_Str != null) {
                line_Str = input.readLine();
                if (line_Str != null) {
                    macSerialStr = line_Str.trim();// 去空格
                    break;
                }
            }
            input.close();
            process.destroy();
            macSerial = macSerialStr.replace("-", "");// 去-
            macSerial = macSerial.replace(":", "");// 去:
        } catch (IOException ex) {
            // 赋予默认值
            macSerial = "0";
        }

        if (androidId == null || androidId.length() == 0) {
            androidId = "0";
        }
        // Runs after androidId is normalised, so combinedId includes its final value.
        updateImsiRelated();
        version = "Android-" + Build.VERSION.RELEASE;
        model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        fingerPrint = Build.FINGERPRINT;
        if (fingerPrint == null) {
            fingerPrint = "";
        }

        if (Logger.debugEnabled) {
            Logger.info("IMEI: " + imei);
            Logger.info("IMSI: " + imsi);
            Logger.info("AndroidID: " + androidId);
            Logger.info("iccid: " + iccid);
            Logger.info("version: " + version);
            Logger.info("model: " + model);
            Logger.info("fingerPrint: " + fingerPrint);
            Logger.info("combinedId: " + combinedId);
        }
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE); // 获取系统的连接服务
        // Returns true at the first network whose state is CONNECTED, printing each entry's state
        // and type on the way. A missing service, a null list or an empty list gives false.
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo(); // 获取网络的连接情况
            if (networkInfo != null) {
                if (networkInfo.length > 0) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        System.out.println(i + "===状态===" + networkInfo[i].getState());
                        System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
                        // 判断当前网络状态是否为连接状态
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean isNumeric(String input) {
        // Scans from the last character backward and accepts only the ASCII digits 0 to 9 (codes
        // 48 to 57); an empty string counts as numeric.
        for (int i = input.length(); --i >= 0;) {
            int chr = input.charAt(i);
            if (chr < 48 || chr > 57)
                return false;
        }
        return true;
    }

    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        // Always 32 lowercase hex characters: toHexString drops a leading zero, so a byte below
        // 0x10 gets one added, for example 0x0a becomes "0a".
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Does nothing if the context has been collected, but throws NullPointerException if init
     * never ran. A successful read logs a changed id (compared ignoring case) and always rebuilds
     * combinedId. Any exception, including a missing permission, keeps the previous values.
     */
    static void updateImsiRelated() {
        Context context = contextRef.get();
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                String newImsi = tm.getSubscriberId();
                if (newImsi == null || newImsi.length() == 0) {
                    newImsi = "0";
                }
                if (!newImsi.equalsIgnoreCase(imsi)) {
                    Logger.info("IMSI(NEW): " + newImsi);
                    imsi = newImsi;
                }
                combinedId = new StringBuilder().append(imei).append("_").append(imsi)
                        .append("_").append(androidId).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
