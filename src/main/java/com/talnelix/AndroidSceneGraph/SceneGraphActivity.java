/*
 * Full-screen launcher for a SceneGraph fragment: it reads the intent extras to choose which
 * module to run and which buttons and bar colour to show, passes those settings to the fragment,
 * and places it in the container looked up by name. The fragment reference is kept so the back
 * button can close the scene through it.
 */
package com.talnelix.AndroidSceneGraph;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.talnelix.module.Module;
import com.talnelix.module.Standard;
import com.talnelix.module.Zapcode;

public class SceneGraphActivity extends FragmentActivity {

	public static final String EXTRA_PACKAGE_NAME = "packagename";
	public static final String EXTRA_PACKAGES_DIRECTORY = "packagesdirectory";
	public static final String EXTRA_BAR_COLOR = "barcolor";
	public static final String EXTRA_LAUNCH_DEEP_LINK = "launchdeeplink";
	public static final String EXTRA_SHOW_HISTORY_BUTTON = "showhistorybutton";
	public static final String EXTRA_SHOW_FAVORITE_BUTTON = "showfavoritebutton";
	public static final String EXTRA_SHOW_RESCAN_BUTTON = "showrescanbutton";
	public static final String EXTRA_HOST_APP_DATA = "launchdeeplink";

	private int mFragmentContainerId = 0;

	/**
	 * Kept for onBackPressed; it stays null until onCreate assigns it.
	 */
	SceneGraph mFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String packageName = getPackageName();
		Resources res = getResources();
		int viewId = res.getIdentifier("eractivity", "layout", packageName);

		setContentView(viewId);

		mFragmentContainerId = res.getIdentifier("erFragmentContainer", "id",
				packageName);

		Intent i = getIntent();
		Bundle b = i.getExtras();

		Module module;

		int defaultBarColor = Color.rgb(181, 25, 2);
		boolean showHistoryButton = false;
		boolean showFavoriteButton = false;
		boolean showRescanButton = true;
		String hostAppData = "";

		// A package name wins over a deep link, and with neither, or with no extras at all, an
		// empty external-link Zapcode is used. For example, extras holding both packagename and
		// launchdeeplink start a Standard module.
		if (b != null) {
			if (b.containsKey(EXTRA_PACKAGE_NAME)) {
				String pkgName = b.getString(EXTRA_PACKAGE_NAME);
				// The packages directory is read without a presence check, so it is null when the
				// extra is absent.
				String packagesDirectory = b.getString(EXTRA_PACKAGES_DIRECTORY);

				module = new Standard(pkgName, packagesDirectory);
			} else if ( b.containsKey(EXTRA_LAUNCH_DEEP_LINK) ) {
				module = new Zapcode(b.getString(SceneGraphActivity.EXTRA_LAUNCH_DEEP_LINK), Module.LaunchMethod.ExternalLink);
			} else {
				module = new Zapcode("", Module.LaunchMethod.ExternalLink);
			}

			// These read the same extras through the intent; the defaults equal the values set
			// above, so a missing extra changes nothing.
			defaultBarColor = i.getIntExtra(EXTRA_BAR_COLOR, defaultBarColor);
			showHistoryButton = i.getBooleanExtra(EXTRA_SHOW_HISTORY_BUTTON,
					false);
			showFavoriteButton = i.getBooleanExtra(EXTRA_SHOW_FAVORITE_BUTTON,
					false);
			showRescanButton = i.getBooleanExtra(EXTRA_SHOW_RESCAN_BUTTON, true);
			
			if ( b.containsKey(SceneGraphActivity.EXTRA_HOST_APP_DATA) ) {
				hostAppData = i.getStringExtra(EXTRA_HOST_APP_DATA);
			}
			
		} else {
			module = new Zapcode("", Module.LaunchMethod.ExternalLink);
		}

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		SceneGraph fragment = new SceneGraph(); 
		mFragment = fragment;

		Bundle args = new Bundle();
		// The module is handed over with setModule rather than through the bundle, beside these
		// primitive settings.
		args.putBoolean("historyButton", showHistoryButton);
		args.putBoolean("favoriteButton", showFavoriteButton);
		args.putBoolean("rescanButton", showRescanButton);
		args.putInt("barColor", defaultBarColor);
		args.putString("hostAppData", hostAppData);
		fragment.setArguments(args);
		fragment.setModule(module);
		ft.replace(mFragmentContainerId, fragment);
		ft.commit();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the scene through the fragment, which finishes the activity after the next frame.
		if ( mFragment != null) {
			mFragment.close();
		} else {
			super.onBackPressed();
		}
	}

}
