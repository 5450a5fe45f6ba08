package com.talnelix;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Locale;

/**
 * This class is used to start the scene graph native system for Android.
 *
 */
public class SceneGraph {
    // The application's Context (used for access to the assets).
    private static Context mContext = null;

    /**
     * These flags make the setup in initialize and prepare run once per process. Later calls, even
     * with another context, skip it.
     */
    private static boolean mHasInitialized = false;
    private static boolean mHasPrepared = false;

    private static String mUserAgent = null;

    /**
     * Get the path to the UI packages setup folder.
     *
     * @return the UI packages setup folder.
     */
    public static String getUIPackagesDirectory() {
        // initialize must have run first, because mContext is null until then.
        return mContext.getFilesDir().getAbsolutePath();
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Initialize the scene graph solution.
     *
     * @param context Application Context to initialize with.
     * @param appName Application name.
     */
    public static void initialize(
        Context context,
        String appName
    ) {
        // Libraries are loaded before the packages are installed because isPackageInstalled and
        // performInstall are native.
        if (mHasInitialized == false) {
            mHasInitialized = true;
            mContext = context;
            loadLibraries();
            installBasePackages();
        }
    }

    public static boolean useCamera2() {
        // Camera2 is used from Android 6.0 (API 23) upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void prepare(
        Context context,
        String appName,
        String hostAppData
    ) {
        if (mHasPrepared == false) {
            mHasPrepared = true;

            String packagesDirectory = getUIPackagesDirectory();

            // Both values are lowercased with Locale.US so the result does not depend on the
            // device locale. For example, en_US gives "en_us" and "en".
            String strLocale = context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.US);
            String strLanguage = context.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.US);
            String packageName = context.getPackageName();
            // The same files directory serves as the packages, fonts and files directory.
            initWithoutContext(packagesDirectory, packagesDirectory, packagesDirectory, strLocale, strLanguage, packageName, context, useCamera2());
        }

        // Unlike the one-time setup above, host app data is passed on every call.
        setHostAppData(hostAppData);

    }

    /**
     * Return the current version number of the scene graph.
     *
     * @return The current scene graph version number.
     */
    public static int getSceneGraphApiVersion() {
        return nativeGetSceneGraphApiVersion();
    }

    public static String getPackageVersion() {
        assert(mContext != null);
        // Returns an empty string if the package info cannot be found.
        String versionCode = "";

        try {
            versionCode = Integer.toString(
                mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).versionCode
            );
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {

        }

        return versionCode;
    }

    public static String getPackageVersionName() {
        assert(mContext != null);
        String versionName = "";

        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {

        }

        return versionName;
    }

    // Install base packages.
    private static void installBasePackages() {
        // Each package is installed in its own try, so one failed asset does not stop the rest.
        try {
            // installPackage reads the asset with openFd, which needs it stored uncompressed. The
            // Android build tools leave .mp3 assets uncompressed.
            PackageManager.installPackage(mContext, "primitives.mp3", "primitives");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            PackageManager.installPackage(mContext, "ui.mp3", "ui");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            PackageManager.installPackage(mContext, "js.mp3", "js");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    // Load the native libraries, choosing the NEON build when the CPU supports it.
    private static void loadLibraries() {
        // ers_cpu_check and stlport_shared are loaded before nativeSupportsNEON is called, so that
        // native method can be resolved before a scene graph build is loaded.
        System.loadLibrary("ers_cpu_check");
        System.loadLibrary("stlport_shared");
        if (nativeSupportsNEON()) {
            System.loadLibrary("scenegraph_neon");
        } else {
            System.loadLibrary("scenegraph");
        }
    }

    // Generate a 64-bit UID
	public static long generateUid() {
		// Same packing as NativeRenderer.generateUid: elapsed time shifted into the upper 32 bits,
		// plus the low 32 bits of wall-clock millis.
		long value = (~0L & SystemClock.elapsedRealtime());
		value = (value << 32) + (0xFFFFFFFFL & System.currentTimeMillis());

		return value;
	}

    private static native void setHostAppData(String value);
    private static native int nativeGetSceneGraphApiVersion();
    private static native boolean nativeSupportsNEON();
    private static native void initWithoutContext(String packagesDirectory, String fontsDirectory, String filesDirectory, String strLocale, String strLanguage, String packageName, Context context, boolean useCamera2);
}
