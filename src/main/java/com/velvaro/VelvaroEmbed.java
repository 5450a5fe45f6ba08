/*
 * Gives a host app the intent action and extra names for the scene-graph activity, a device
 * compatibility check, and a way to pre-install bundled content. isCompatible and
 * isCompatibleHighEnd both delegate to one shared check, and the high-end variant adds an OpenGL
 * ES version test. getZapcodeClassForIntent returns the activity class to target with those
 * intents. preloadContent initializes SceneGraph, then asks PackageManager to install a package
 * from an asset.
 */
package com.velvaro;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.talnelix.AndroidSceneGraph.SceneGraphActivity;
import com.talnelix.PackageManager;
import com.talnelix.SceneGraph;

import java.io.IOException;

public class VelvaroEmbed {
	
	/**
	 * These action values use the scene-graph library's namespace, not com.velvaro.
	 */
	public static final String ACTION_PACKAGE_LOADED = "com.talnelix.AndroidSceneGraph.PACKAGE_LOAD";
	public static final String ACTION_NO_PACKAGE = "com.talnelix.AndroidSceneGraph.NO_PACKAGE";
	public static final String ACTION_HOST_MESSAGE = "com.talnelix.AndroidSceneGraph.HOST_MESSAGE";
	
	public static final String EXTRA_PACKAGE_LOADED_DEEP_LINK = "deepLink";
	public static final String EXTRA_PACKAGE_LOADED_METADATA_URL = "metadataUrl";
	
	public static final String EXTRA_SHOW_RESCAN_BUTTON = "showrescanbutton";
	public static final String EXTRA_SHOW_FAVORITE_BUTTON = "showfavoritebutton";
	public static final String EXTRA_SHOW_HISTORY_BUTTON = "showhistorybutton";
	public static final String EXTRA_BAR_COLOR = "barcolor";
	/**
	 * EXTRA_HOST_APP_DATA and EXTRA_LAUNCH_DEEP_LINK hold the same string, so both names read and
	 * write the same intent extra.
	 */
	public static final String EXTRA_HOST_APP_DATA = "launchdeeplink";
	public static final String EXTRA_HOST_MESSAGE = "message";
	
	public static final String EXTRA_LAUNCH_DEEP_LINK = "launchdeeplink";
	
	public static final String PRELOAD_KEY = "preloadkey";
	public static final String CONTENT_KEY = "contentkey";
	
	
	/**
	 * Returns true only when the base checks pass and the device also reports OpenGL ES 2.0 or
	 * later.
	 */
	public static boolean isCompatibleHighEnd(Context c){
		return isCompatibleImpl(c, true);
	}
	
	public static boolean isCompatible(Context c){
		return isCompatibleImpl(c, false);
	}
	
	private static boolean isCompatibleImpl(Context c, boolean checkGLES){

		// Starts as compatible and is only ever cleared, so any single failing test makes the
		// result false.
		boolean devCompatible = true;
		
        // Device models treated as incompatible.
        int deviceModelError = 0;
        // Matching ignores case except for "HTC Wildfire", which needs exact case, and "yoga
        // tablet 2" matches anywhere in the lowercased model name.
        if(android.os.Build.MODEL.equalsIgnoreCase("Nexus 9")
                || android.os.Build.MODEL.equalsIgnoreCase("A1-840FHD")
                || android.os.Build.MODEL.equalsIgnoreCase("A1-840")
                || android.os.Build.MODEL.equalsIgnoreCase("A1-841")
                || android.os.Build.MODEL.toLowerCase().contains("yoga tablet 2")
                || android.os.Build.MODEL.equalsIgnoreCase("Hero")
                || android.os.Build.MODEL.equalsIgnoreCase("HERO200")
                || android.os.Build.MODEL.equalsIgnoreCase("Hero CDMA")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC Hero")
                || android.os.Build.MODEL.equals("HTC Wildfire")
                || android.os.Build.MODEL.equalsIgnoreCase("HTC Magic")
                || android.os.Build.MODEL.equalsIgnoreCase("Tmobile Mytouch 3g")
                || android.os.Build.MODEL.equalsIgnoreCase("CLIQ")
                || android.os.Build.MODEL.equalsIgnoreCase("MB200")
                || android.os.Build.MODEL.equalsIgnoreCase("MB300")
                || android.os.Build.MODEL.equalsIgnoreCase("Galaxy")
                || android.os.Build.MODEL.equalsIgnoreCase("I7500")) {
            deviceModelError = 1;
        }

        // A device fails here when it is older than API level 8 (Froyo), is a listed model, or
        // lacks the camera feature.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO
                || deviceModelError != 0
                || !c.getPackageManager().hasSystemFeature("android.hardware.camera")
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
            devCompatible = false;
        }

        // The high-end check also needs OpenGL ES 2.0 or later.
        if (checkGLES && ((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion < 0x20000) {
            devCompatible = false;
        }
		
		return devCompatible;
	}
	
	public static Class<?> getZapcodeClassForIntent(){
		return SceneGraphActivity.class;
	}
	
	public static void preloadContent(Context appContext, String assetFilename, String contentKey, int version){
		SceneGraph.initialize(appContext, "VelvaroEmbed");
		try {
			PackageManager.installPackage(appContext, assetFilename, contentKey, version);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
