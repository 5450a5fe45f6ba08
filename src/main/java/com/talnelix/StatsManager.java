package com.talnelix;

import android.os.Build;

/**
 * Java entry point to the native stats library; init must run before the native posting methods.
 */
public class StatsManager {

	private static boolean mIsInited = false;
	
	public static void init(String appTitle) {
		init(appTitle, SceneGraph.getPackageVersionName());
	}
	
	public static boolean isInited() {
		return mIsInited;
	}
	
	public static void init(String appTitle, String appVersion) {
		// Set before the native calls, so isInited reports true even if native init throws.
		mIsInited = true;
		// Example: manufacturer "Acme" and model "X1" give the brand "Acme X1".
		String productBrand = Build.MANUFACTURER + " " + Build.MODEL;
		String defaultDirectoryPath = SceneGraph.getUIPackagesDirectory();
		StatsManager.nativeInit(defaultDirectoryPath);
		StatsManager.nativeSetGlobalData(appTitle, appVersion, "android", Build.VERSION.RELEASE, productBrand);
	}
	
	private static native void nativeInit(String defaultDirectoryPath);
	private static native void nativeSetGlobalData(String applicationName, String applicationRevisionNumber, String platform, String firmwareVersion, String brand);
	
	//Any time a module/package launches; a session is started
	public static native long postZapSessionStart(String packageId);
 
	//Any time a module/package ends; a session is ended
	public static native void postZapSessionEnd(long sessionId);
	
	//posts a custom event for a session
	public static native void postCustomEvent(long sessionId, String key);
	
	//starts the application session
	public static native void appSessionStart();
	//ends the application session
	public static native void appSessionEnd();

	//persists the application session
	public static native void persistAppSession();
	
	//checks if it's the first run
	public static native boolean isFirstRun();
	
	//submits the collected stats
	public static native void submitStats();
}
