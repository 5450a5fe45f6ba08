/*
 * Hosts a native rendering engine inside a support Fragment: it inflates a layout of toolbar
 * buttons around a GL surface, starts the engine in begin(), and routes button taps to native
 * calls. The engine calls back into public methods such as launchUrl, updateToolbar, saveSnapshot,
 * editText, addContact and addToCalendar, often from its own thread, so most of them post their
 * work to the UI thread with runOnUiThread. Package load events, host messages and the no-package
 * case go to the host app as local broadcasts. History and favorite lookups run in AsyncTasks and
 * post the favorite icon back to the UI thread. The snapshot path keeps its pixel data in fields
 * so that it can resume after a storage-permission activity returns.
 */
package com.talnelix.AndroidSceneGraph;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.talnelix.GifShareActivity;
import com.talnelix.JavaScriptContext;
import com.talnelix.MySurface;
import com.talnelix.PermissionsActivity;
import com.talnelix.SaveToDevice;
import com.talnelix.SnapshotShareActivity;
import com.talnelix.StatsManager;
import com.talnelix.VideoDisplay;
import com.talnelix.history.HistoryActivity;
import com.talnelix.history.HistoryManager;
import com.talnelix.history.HistoryManager.HistoryType;
import com.talnelix.history.TouchEntryParam;
import com.talnelix.history.TouchEntryTask;
import com.talnelix.module.Module;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class SceneGraph extends Fragment implements MediaPlayer.OnPreparedListener, View.OnClickListener
{
	/**
	 * Keys read from the fragment arguments Bundle in onCreateView; each has a default there, so a
	 * host that passes no arguments gets no history or favorite button, a rescan button, and the
	 * built-in bar color.
	 */
	public static final String ARGUMENT_SHOW_HISTORY_BUTTON = "historyButton";
	public static final String ARGUMENT_SHOW_RESCAN_BUTTON = "rescanButton";
	public static final String ARGUMENT_SHOW_FAVORITE_BUTTON = "favoriteButton";
	public static final String ARGUMENT_DEFAULT_BAR_COLOR = "barColor";
	public static final String ARGUMENT_HOST_APP_DATA = "hostAppData";
	/**
	 * Actions and extras for broadcasts sent through LocalBroadcastManager, so only receivers
	 * registered in this app's own process get them.
	 */
	public static final String ACTION_HOST_MESSAGE = "com.talnelix.AndroidSceneGraph.HOST_MESSAGE";
	public static final String EXTRA_HOST_MESSAGE = "message";
    public static final String ACTION_PACKAGE_LOADED = "com.talnelix.AndroidSceneGraph.PACKAGE_LOAD";
    public static final String EXTRA_PACKAGE_LOADED_DEEP_LINK = "deepLink";
    public static final String EXTRA_PACKAGE_LOADED_METADATA_URL = "metadataUrl";
    public static final String ACTION_NO_PACKAGE = "com.talnelix.AndroidSceneGraph.NO_PACKAGE";
    /**
     * Extras that the history activity's result Intent must carry for onActivityResult to relaunch
     * an entry; the method extra is an int converted with HistoryType.fromInt.
     */
    public static final String EXTRA_LAUNCH_DEEP_LINK = "launchDeepLink";
    public static final String EXTRA_LAUNCH_DEEP_LINK_METHOD = "launchDeepLinkMethod";
    /**
     * Extras of the Custom Tabs intent protocol; their presence on an ACTION_VIEW intent asks a
     * supporting browser to open the page as a custom tab with the given toolbar color.
     */
    private static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
    private static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    /**
     * Stored in onAttach and used everywhere instead of getActivity(), including from
     * engine-thread callbacks, so it must be set before onCreateView runs.
     */
    private Activity mActivity = null;

	/**
	 * Container that begin() fills with the camera preview view and the GL surface.
	 */
	private FrameLayout mLayout = null;
	/**
	 * GL surface that owns the render thread; queueEvent and afterFrame on it run work on or after
	 * that thread's frames.
	 */
	private MySurface mSurf = null;
    private VideoView mVideoView = null;

    /**
     * Stays null when the engine reports Camera2 is in use; MySurface receives this value either
     * way.
     */
    private SurfaceView mCameraPreview = null;

	/**
	 * View IDs looked up by name at runtime, so the layout can live in the host app's resources;
	 * getIdentifier returns 0 for a missing name, which onClick then compares against.
	 */
	private int mRescanId = 0;
    private int mPhotoId = 0;
    private int mGifId = 0;
    private int mSwitchCameraId = 0;
    private int mTorchId = 0;
	private int mToolbarOpenId = 0;
    private int mToolbarCloseId = 0;
    private int mToolbarId = 0;
    private int mLeftButtonId = 0;
    private int mActionBarId = 0;
    private int mInfoId = 0;
    private int mHistoryId = 0;
    private int mFavoriteId = 0;
    /**
     * Drawable IDs swapped by updateFavoriteButton to show whether the current package is a
     * favorite.
     */
    private int mFavoriteIconResource = 0;
    private int mFavoriteOnIconResource = 0;

	private ImageButton mRescan = null;

    private ImageButton mPhoto = null;
    private ImageButton mGif = null;
    private ImageButton mSwitchCamera = null;
    private ImageButton mTorch = null;
    private ImageButton mToolbarOpen = null;
    private ImageButton mToolbarClose = null;
    private View mToolbar = null;
    /**
     * Holds the toolbar's open state.
     */
    private boolean mToolbarIsOpen = false;
    private ImageButton mLeftButton = null;
    private View mActionBar = null;
    private ImageButton mInfo = null;
    private ImageButton mHistory = null;
    private ImageButton mFavorite = null;
    /**
     * Bar color used whenever the engine does not supply one; the ARGUMENT_DEFAULT_BAR_COLOR
     * argument can replace it.
     */
    private int mDefaultBarColor = Color.rgb(181, 25, 2);
    /**
     * Reset to the default on each updateToolbar call and then passed to custom tabs and the
     * history screen so they match the bar.
     */
    private int mCurrentBarColor = mDefaultBarColor;

    /**
     * While true, onPause and onResume leave the GL surface alone.
     */
    private boolean mViewingVideo = false;

	/**
	 * Module whose create() must run once after the engine is set up; mHasInitialised records that
	 * begin() has triggered it.
	 */
	private Module mModule = null;
	private boolean mHasInitialised = false;

	/**
	 * -1 means no custom icon was given, and onCreateView then shows the back-button drawable;
	 * setOnLeftMenuButton must run before onCreateView to take effect.
	 */
	private int mLeftMenuButtonResource = -1;
	private OnLeftMenuButton mLeftMenuButtonTarget = null;

	/**
	 * Set from the fragment arguments; updateToolbar combines them with the engine's flags when
	 * deciding what to show.
	 */
	private boolean mShowHistoryButton = false;
	private boolean mShowFavoriteButton = false;
	private boolean mShowRescanButton = true;

	/**
	 * Identify the package loaded last; written on the UI thread in onPackageLoaded and read by
	 * toggleFavorite.
	 */
	private String mCurrentMetadataUrl = "";
	private String mCurrentDeepLink = "";

	/**
	 * Snapshot request saved by saveSnapshot so performSnapshotSave can run again with the same
	 * data after the permission activity returns.
	 */
	private byte[] mSnapshotData = null;
	private int mSnapshotDataW = 0;
	private int mSnapshotDataH = 0;
	private int mSnapshotDataOrientation = 0;
	private String mSnapshotDataSubject = "";
	private String mSnapshotDataMessage = "";
	private boolean mSnapshotDataSocialEnabled = false;
	private boolean mSnapshotDataGlobal13Required = false;
	private HashMap mSnapshotDataAges = null;

    /**
     * Request codes that onActivityResult uses to tell which launched activity returned.
     */
    private static final int REQUESTCODE_RECENTS = 1;
    private static final int REQUESTCODE_SNAPSHOT = 2;
    private static final int REQUESTCODE_SNAPSHOT_PERMISSIONS = 3;
	
	/**
	 * Implemented in native code through JNI; the static ones need no instance, while
	 * nativeOnCreate and nativeSetActivity act on this fragment.
	 */
	private static native void nativePerformEditText(String text, boolean cancelled);
	private static native void nativePerformUpdateToolbar();
	private static native String nativeGetPartWordRegex();
	private static native String nativeGetWordRegex();
	private static native void nativeStartLink(String deepLink, int launchMethod);
    private native void nativeOnCreate(String packageName, byte[] apiKey);
    private native void nativeSetActivity(Activity activity);
    private static native void nativeOnPhoto();
    private static native void nativeOnGif();
    private static native void nativeOnSwitchCamera();
    private static native void nativeToggleTorch();
    private static native void nativeRescan();
    private static native void nativeOnDestroy();
	private static native void nativeOnSnapshotCallback(boolean saved, boolean shared);
	private static native void nativeConstructStandardController();
    private static native void nativeClearResources();
	
	/**
	 * Lets the host replace the left button's default close behavior with its own handler.
	 */
	public interface OnLeftMenuButton
	{
		public void onLeftMenuButton();
	}
	
	/**
	 * Called by begin() between nativeOnCreate and the prepare step; a subclass can override it to
	 * build a different controller.
	 */
	public void constructController()
	{
        nativeConstructStandardController();
	}
	
	/**
	 * Keeps the activity before the view is created, because onCreateView and begin() read
	 * mActivity.
	 */
	@Override
    public void onAttach(Activity activity)
    {
        mActivity = activity;
        super.onAttach(activity);
    }
	
	/**
	 * Supplies the left-button icon and the handler that onClick calls instead of close().
	 */
	public void setOnLeftMenuButton(int resource, OnLeftMenuButton target)
	{
		mLeftMenuButtonResource = resource;
		mLeftMenuButtonTarget = target;
	}
	
	/**
	 * Reads the arguments, inflates the layout named by string through the host package's
	 * resources, binds the buttons, then calls begin() so the engine starts as the view is
	 * created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // Stays empty when there are no arguments or no host data key.
        String hostAppData = "";

        Bundle args = getArguments();
		if (args != null)
		{
			// getBoolean and getInt fall back to the defaults when a key is missing, so a partial
			// Bundle is accepted.
			mShowHistoryButton = args.getBoolean(ARGUMENT_SHOW_HISTORY_BUTTON, false);
            mDefaultBarColor = args.getInt(ARGUMENT_DEFAULT_BAR_COLOR, mDefaultBarColor);
            mShowFavoriteButton = args.getBoolean(ARGUMENT_SHOW_FAVORITE_BUTTON, false);
			mShowRescanButton = args.getBoolean(ARGUMENT_SHOW_RESCAN_BUTTON, true);
            hostAppData = args.getString(ARGUMENT_HOST_APP_DATA, "");
		}

        // ID
        String packageName = mActivity.getPackageName();
        // Resources are looked up by name so the IDs resolve in the host app's generated
        // resources.
        Resources res = getResources();

        // Inflate view
        View v = inflater.inflate(res.getIdentifier("erscenegraph", "layout", packageName), container, false);

        // Now get IDs
        mRescanId = res.getIdentifier("erRescan", "id", packageName);
        mPhotoId = res.getIdentifier("erPhoto", "id", packageName);
        mGifId = res.getIdentifier("erGif", "id", packageName);
        mSwitchCameraId = res.getIdentifier("erSwitchCamera", "id", packageName);
        mTorchId = res.getIdentifier("erTorch", "id", packageName);
        mToolbarOpenId = res.getIdentifier("erToolbarOpen", "id", packageName);
        mToolbarCloseId = res.getIdentifier("erToolbarClose", "id", packageName);
        mToolbarId = res.getIdentifier("erToolbar", "id", packageName);
        mLeftButtonId = res.getIdentifier("erLeftButton", "id", packageName);
        mActionBarId = res.getIdentifier("erActionBar", "id", packageName);
        mInfoId = res.getIdentifier("erInfo", "id", packageName);
        mHistoryId = res.getIdentifier("erHistory", "id", packageName);
        mFavoriteId = res.getIdentifier("erFavorite", "id", packageName);
        mFavoriteIconResource = res.getIdentifier("erfavorite", "drawable", packageName);
        mFavoriteOnIconResource = res.getIdentifier("erfavoriteon", "drawable", packageName);

        // Now get views
        mRescan = (ImageButton)v.findViewById(mRescanId);
        mPhoto = (ImageButton)v.findViewById(mPhotoId);
        mGif = (ImageButton)v.findViewById(mGifId);
        mSwitchCamera = (ImageButton)v.findViewById(mSwitchCameraId);
        mTorch = (ImageButton)v.findViewById(mTorchId);
        mToolbarOpen = (ImageButton)v.findViewById(mToolbarOpenId);
        mToolbarClose = (ImageButton)v.findViewById(mToolbarCloseId);
        mToolbar = v.findViewById(mToolbarId);
        mLayout = (FrameLayout)v.findViewById(res.getIdentifier("erArView", "id", packageName));
        mLeftButton = (ImageButton)v.findViewById(mLeftButtonId);
        mActionBar = v.findViewById(mActionBarId);
        mInfo = (ImageButton)v.findViewById(mInfoId);
        mHistory = (ImageButton)v.findViewById(mHistoryId);
        mFavorite = (ImageButton)v.findViewById(mFavoriteId);

		// Add listeners
		mRescan.setOnClickListener(this);
        // These buttons are used without a null check, so the layout must contain them; info,
        // history and favorite are optional and checked below.
        mPhoto.setOnClickListener(this);
        mGif.setOnClickListener(this);
        mSwitchCamera.setOnClickListener(this);
        mTorch.setOnClickListener(this);
		mToolbarOpen.setOnClickListener(this);
        if(mInfo != null)
            mInfo.setOnClickListener(this);
        if(mHistory != null)
        {
            mHistory.setOnClickListener(this);
            mHistory.setVisibility(mShowHistoryButton ? View.VISIBLE : View.GONE);
        }
        if(mFavorite != null)
            mFavorite.setOnClickListener(this);

		// Check if we want a back button that's visible
		mLeftButton.setVisibility(View.VISIBLE);
		// The -1 sentinel selects the built-in back drawable; otherwise the host's icon from
		// setOnLeftMenuButton is used.
		if(mLeftMenuButtonResource == -1)
        {
            int backResource = res.getIdentifier("erbackbutton", "drawable", packageName);
            mLeftButton.setImageResource(backResource);
        }
		else
            mLeftButton.setImageResource(mLeftMenuButtonResource);
		mLeftButton.setOnClickListener(this);
		
		// On devices with Jelly Bean+, hide the menu bars wherever possible
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// Hides the navigation and status bars; the immersive-sticky flag lets them reappear
			// briefly on a swipe and then hide again.
			int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			v.setSystemUiVisibility(visibility);
		}
		
		begin(hostAppData);
		
		return v;
	}
	
	/**
	 * Starts the engine in a fixed order: core setup, native create with the API key, stats,
	 * controller, prepare with host data, activity registration, then the views. The native create
	 * must precede the controller and prepare steps, and the surface must exist before a module's
	 * create() runs.
	 */
	public void begin(String hostAppData)
	{
        // Now initialize SceneGraph core and render thread
        com.talnelix.SceneGraph.initialize(this.mActivity.getApplicationContext(), "Velvaro");

        // Read the API key from the manifest metadata
        byte[] key = new byte[0];
        // A missing application entry or missing meta-data value raises an exception that is
        // caught and logged, and the key stays the zero-length array it started as.
        try {
            ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            key = Base64.decode(ai.metaData.getString("com.velvaro.embed.API_KEY"), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("ASG", "Unable to find API key in your manifest");
        }
        catch (NullPointerException e) {
            Log.e("ASG", "Unable to find API key in your manifest");
        }

        // First tell C++ about application entry
        nativeOnCreate(mActivity.getPackageName(), key);

        // Start stats tracking
        if (!StatsManager.isInited())
        {
            // Guarded by isInited so that recreating the fragment does not start a second stats
            // session.
            StatsManager.init("MyChoice", "3.2");
            StatsManager.appSessionStart();
        }

        // Construct a controller based on the Java SceneGraph subclass
        constructController();

        // Prepare a SceneGraph
        com.talnelix.SceneGraph.prepare(this.mActivity.getApplicationContext(), "Velvaro", hostAppData);

        // Set this activity (for messages etc)
        nativeSetActivity(mActivity);
        
        // Set the volume control stream to Music
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The older camera API needs a real SurfaceView for its preview; a 1x1 size keeps it in
		// the hierarchy while taking no visible space.
		if (!com.talnelix.SceneGraph.useCamera2())
        {
            // Add a SurfaceView for the camera preview (Old API; used if the new Camera2 API isn't available)
            mCameraPreview = new SurfaceView(mActivity);
            mCameraPreview.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
            mLayout.addView(mCameraPreview);
        }
		
		// Create our main GL view
		mSurf = new MySurface(mActivity, mCameraPreview);
		mLayout.addView(mSurf);
		
		// If we have a module, fire off the creation now
		if(mModule != null && mHasInitialised == false)
		{
			// Setting the flag first means a later setModule call creates its module on the GL
			// thread rather than here; it is only set when a module is already present.
			mHasInitialised = true;
			mModule.create();
		}
		
		// Force toolbar to update
		nativePerformUpdateToolbar();
	}
	
	/**
	 * When begin() has already run module creation, a new module is created at once, on the render
	 * thread if the surface exists; otherwise creation waits for begin().
	 */
	public void setModule(Module module)
	{
		mModule = module;
		if(mHasInitialised)
		{
			if(mSurf != null)
			{
				mSurf.queueEvent(new Runnable() {
					public void run() {
						mModule.create();
					}
				});
			}
			else
				mModule.create();
		}
	}
	
	/**
	 * Clears the engine's loaded resources; launchUrl calls it before finishing the activity on a
	 * close link.
	 */
	public void closePackage()
	{
		// Delete all of our resources
		nativeClearResources();
	}
	
	//
	// Launch a URL
	//
	// 1 - Open a Chrome Custom Tab
	// 2 - Launch video
	// 3 - Close window (if the URL starts with "close")
	// 4 - Launch URI action - off to another Android app
	// 5 - Launch Local Download
	// 6 - Launch Streaming video
	// 7 - Send the URL to the host app as a local broadcast message
	//
    public void launchUrl(int zapLinkCallToActionType, final String url)
	{
		// Dispatches on the call-to-action type listed above; any value outside 1 to 7 matches no
		// case and does nothing.
		switch(zapLinkCallToActionType)
		{
		// The session extra is put with a null value because the key alone signals a custom tab
		// request; the toolbar uses the current bar color.
		case 1:
		{
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.putExtra(EXTRA_CUSTOM_TABS_SESSION, (String)null);
            i.putExtra(EXTRA_CUSTOM_TABS_TOOLBAR_COLOR, mCurrentBarColor);
            i.setData(Uri.parse(url));
            startActivity(i);
		} break;
		case 2:
			launchVideo(url);
			break;
		case 3:
			if(url.startsWith("close"))
            {
				closePackage();
                mActivity.finish();
            }
			break;
		case 4:
            {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
            startActivity(i);
            }
			break;
		case 5:
            {
			Intent si = new Intent(getActivity(), SaveToDevice.class);
			si.putExtra("url", url);
			startActivity(si);
                }
			break;
		case 6:
			launchVideo(url + "/streaming.mp4");
			break;
		case 7:
        {
            // Posted to the UI thread because the engine may call launchUrl from its own thread.
            mActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(mActivity);
                                            Intent i = new Intent(ACTION_HOST_MESSAGE);
                                            i.putExtra(EXTRA_HOST_MESSAGE, url);
                                            broadcast.sendBroadcast(i);
                                        }
                                    }
            );
        } break;
		}
	}

    /**
     * Called when the engine loads a package: it records and broadcasts the deep link and metadata
     * URL on the UI thread, touches the history entry in the background, and then checks whether
     * the same entry is a favorite so the star icon is updated.
     */
    public void onPackageLoaded(final String deepLink, final String metadataUrl)
    {
        // Broadcast
        mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    mCurrentDeepLink = deepLink;
                                    mCurrentMetadataUrl = metadataUrl;

                                    LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(mActivity);
                                    Intent i = new Intent(ACTION_PACKAGE_LOADED);
                                    i.putExtra(EXTRA_PACKAGE_LOADED_DEEP_LINK, deepLink);
                                    i.putExtra(EXTRA_PACKAGE_LOADED_METADATA_URL, metadataUrl);
                                    broadcast.sendBroadcast(i);
                                }
                            }
                    );

        // Update history
        new TouchEntryTask().execute(new TouchEntryParam(mActivity, metadataUrl, deepLink, HistoryType.HISTORY, new Date()));

        // Update if we're a favorite
        new EntryExistsTask().execute(new TouchEntryParam(mActivity, metadataUrl, deepLink, HistoryType.FAVORITES, new Date()));
    }

    /**
     * AsyncTasks call this from a background thread, so the icon change is posted to the UI
     * thread; the favorite button is optional in the layout, hence the null check.
     */
    private void updateFavoriteButton(final boolean favorite)
    {
        mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mFavorite != null) {
                                        mFavorite.setImageResource(favorite ? mFavoriteOnIconResource : mFavoriteIconResource);
                                    }
                                }
        });
    }

    /**
     * Sends a broadcast with no extras so the host can react to a scan that found nothing.
     */
    public void onNoPackage()
    {
        mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(mActivity);
                                    Intent i = new Intent(ACTION_NO_PACKAGE);
                                    broadcast.sendBroadcast(i);
                                }
                            }
        );
    }
	
    /**
     * Looks up the metadata URL in the requested list in the background and sets the favorite icon
     * on when an entry exists; calls with no parameters do nothing.
     */
    public class EntryExistsTask extends AsyncTask<TouchEntryParam, Void, Void>
    {
        protected Void doInBackground(TouchEntryParam... params)
        {
            if(params.length != 0)
            {
                TouchEntryParam p = params[0];
                HistoryManager mgr = HistoryManager.get(p.context);
                HistoryManager.Entry e = mgr.getEntry(p.mdUrl, p.historyType);
                updateFavoriteButton(e != null);
            }

            return null;
        }
    }

    /**
     * Toggles the entry and shows the new state, taking the result of toggleEntry as the icon's on
     * or off flag.
     */
    public class ToggleEntryTask extends AsyncTask<TouchEntryParam, Void, Void>
    {
        protected Void doInBackground(TouchEntryParam... params)
        {
            if(params.length != 0)
            {
                TouchEntryParam p = params[0];
                HistoryManager mgr = HistoryManager.get(p.context);
                updateFavoriteButton(mgr.toggleEntry(p.mdUrl, p.zapUrl, p.historyType, p.date));
            }

            return null;
        }
    }

    /**
     * Uses the URL and link stored by the last onPackageLoaded; before any package loads these are
     * the initial empty strings.
     */
    public void toggleFavorite()
    {
        new ToggleEntryTask().execute(new TouchEntryParam(mActivity, mCurrentMetadataUrl, mCurrentDeepLink, HistoryType.FAVORITES, new Date()));
    }

    public void openInfo()
    {
        Intent loadInfo = new Intent(mActivity, HowToUseActivity.class);
        startActivity(loadInfo);
    }
	
	/**
	 * Started for a result so a chosen entry comes back to onActivityResult under
	 * REQUESTCODE_RECENTS.
	 */
	public void openHistory()
	{
		Intent loadHistory = new Intent(mActivity, HistoryActivity.class);
        loadHistory.putExtra("barcolor", mCurrentBarColor);
		startActivityForResult(loadHistory, REQUESTCODE_RECENTS);
	}

	/**
	 * Handles three returns: a history pick relaunches a link, the share screen reports save and
	 * share results to the engine, and the permission screen either resumes the snapshot save or
	 * reports failure.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
			case REQUESTCODE_RECENTS:
			{
				if(resultCode == Activity.RESULT_OK)
				{
					// Did we pick an entry?
					String zapLink = data.getStringExtra(EXTRA_LAUNCH_DEEP_LINK);
					// A missing method extra becomes fromInt(0); anything not HISTORY launches as
					// Favorites.
					HistoryType historyType = HistoryType.fromInt(data.getIntExtra(EXTRA_LAUNCH_DEEP_LINK_METHOD, 0));

					// Call into core to start right away
					if(zapLink != null)
						rescanToLink(zapLink, historyType == HistoryType.HISTORY ? Module.LaunchMethod.Recents : Module.LaunchMethod.Favorites);
				}
			} break;

			case REQUESTCODE_SNAPSHOT:
			{
				// The share screen's flags are forwarded so the engine learns whether the snapshot
				// was saved and shared.
				boolean didSave = data.getBooleanExtra("didsave", false);
				boolean didShare = data.getBooleanExtra("didshare", false);
				nativeOnSnapshotCallback(didSave, didShare);
			} break;

			case REQUESTCODE_SNAPSHOT_PERMISSIONS:
			{
				// When permission is granted the save runs again from the stored snapshot fields;
				// otherwise the engine gets false for both saved and shared.
				boolean permissionGranted = data.getBooleanExtra("permissiongranted", false);
				if(permissionGranted)
					performSnapshotSave();
				else
					nativeOnSnapshotCallback(false, false);
			} break;
		}
	}
	
	/**
	 * Hands an already written GIF file and its frame timing to the GIF share screen; it is
	 * started without a result, so no snapshot callback reaches the engine for GIFs.
	 */
	public void saveGif(String filepath, int w, int h, int totalFrames, int[] frameTimes, String subject, String message, boolean socialEnabled, boolean global13required, HashMap ages)
	{
		Intent loadShare = new Intent(mActivity, GifShareActivity.class);
		loadShare.putExtra("gifdata", filepath);
		loadShare.putExtra("width", w);
		loadShare.putExtra("height", h);
		loadShare.putExtra("totalframes", totalFrames);
		loadShare.putExtra("frametimes", frameTimes);
		loadShare.putExtra("subject", subject);
		loadShare.putExtra("message", message);
		loadShare.putExtra("socialenabled", socialEnabled);
		loadShare.putExtra("global13required", global13required);
		loadShare.putExtra("minageforcountry", ages);
		startActivity(loadShare);
	}
	
	/**
	 * Stores every argument first so performSnapshotSave can be re-entered later from
	 * onActivityResult without the engine calling again.
	 */
	public void saveSnapshot(byte[] data, int w, int h, int orientation, String subject, String message, boolean socialEnabled, boolean global13required, HashMap ages)
	{
		// Update values
		mSnapshotData = data;
		mSnapshotDataW = w;
		mSnapshotDataH = h;
		mSnapshotDataOrientation = orientation;
		mSnapshotDataSubject = subject;
		mSnapshotDataMessage = message;
		mSnapshotDataSocialEnabled = socialEnabled;
		mSnapshotDataGlobal13Required = global13required;
		mSnapshotDataAges = ages;

		performSnapshotSave();
	}
	
	/**
	 * Without storage permission it launches the permission screen and returns, and
	 * onActivityResult calls back in. With permission it builds a rotated bitmap from the stored
	 * RGBA bytes, writes it as a JPEG to external storage, and opens the share screen for a
	 * result.
	 */
	public void performSnapshotSave()
	{
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Ask user for permission
            Intent i = new Intent(mActivity, PermissionsActivity.class);

            // Permission title and description strings are looked up by name from the host app's
            // resources.
            String packageName = mActivity.getPackageName();
            Resources res = mActivity.getResources();
            int title = res.getIdentifier("erExternalStoragePermissionRequired", "string", packageName);
            int description = res.getIdentifier("erExternalStoragePermissionDetail", "string", packageName);

            i.putExtra("title", res.getString(title));
            i.putExtra("description", res.getString(description));
            i.putExtra("permission", Manifest.permission.WRITE_EXTERNAL_STORAGE);
            startActivityForResult(i, REQUESTCODE_SNAPSHOT_PERMISSIONS);
        }
        else
        {
            // Prepare copies of all our data
            byte[] data = mSnapshotData;
            // Reads the stored fields into locals before the long conversion and save that follow.
            int w = mSnapshotDataW;
            int h = mSnapshotDataH;
            int orientation = mSnapshotDataOrientation;
            String subject = mSnapshotDataSubject;
            String message = mSnapshotDataMessage;
            boolean socialEnabled = mSnapshotDataSocialEnabled;
            boolean global13required = mSnapshotDataGlobal13Required;
            HashMap ages = mSnapshotDataAges;

            // Convert RGBA bytes to opaque ARGB pixels, rotated to match the orientation
            int[] dest = new int[w * h];
            // The source is w by h pixels, 4 bytes each, row by row, so data must hold at least
            // w*h*4 bytes; the fourth byte is skipped and alpha is always set to 0xFF.
            Bitmap bitmap;
            Log.w("ASG", "Data size: " + data.length);
            // Orientations 2 and 0 turn the image a quarter turn and swap its size to h by w; 3
            // turns it half a turn; any other value copies it unchanged.
            if (orientation == 2) {
                // Landscape-flipped
                for (int x = 0; x < w; x++)
                    for (int y = 0; y < h; y++) {
                        int pixelOffset = (y * w + x) * 4;
                        int r = (data[pixelOffset + 0] & 0xFF) << 16, g = (data[pixelOffset + 1] & 0xFF) << 8, b = (data[pixelOffset + 2] & 0xFF), a = 0xFF000000;
                        // Source pixel (x, y) goes to row x, column h-1-y of an h-wide image, a
                        // clockwise quarter turn; with w=4, h=2, pixel (0,0) lands at index 1, the
                        // top-right corner.
                        dest[(x * h) + h - y - 1] = r | g | b | a;
                    }

                // Create
                bitmap = Bitmap.createBitmap(dest, h, w, Bitmap.Config.ARGB_8888);
            } else if (orientation == 3) {
                // Portrait Upside-down
                for (int x = 0; x < w; x++)
                    for (int y = 0; y < h; y++) {
                        int pixelOffset = (y * w + x) * 4;
                        int r = (data[pixelOffset + 0] & 0xFF) << 16, g = (data[pixelOffset + 1] & 0xFF) << 8, b = (data[pixelOffset + 2] & 0xFF), a = 0xFF000000;
                        // Source pixel (x, y) goes to row h-1-y, column w-1-x; with w=4, h=2,
                        // pixel (0,0) lands at index 7, the last pixel.
                        dest[((h - 1 - y) * w) + w - 1 - x] = r | g | b | a;
                    }

                // Create
                bitmap = Bitmap.createBitmap(dest, w, h, Bitmap.Config.ARGB_8888);
            } else if (orientation == 0) {
                // Landscape-right
                for (int x = 0; x < w; x++)
                    for (int y = 0; y < h; y++) {
                        int pixelOffset = (y * w + x) * 4;
                        int r = (data[pixelOffset + 0] & 0xFF) << 16, g = (data[pixelOffset + 1] & 0xFF) << 8, b = (data[pixelOffset + 2] & 0xFF), a = 0xFF000000;
                        // Source pixel (x, y) goes to row w-1-x, column y of an h-wide image, a
                        // counter-clockwise quarter turn; with w=4, h=2, pixel (0,0) lands at
                        // index 6, the bottom-left corner.
                        dest[((w - 1 - x) * h) + y] = r | g | b | a;
                    }

                // Create
                bitmap = Bitmap.createBitmap(dest, h, w, Bitmap.Config.ARGB_8888);
            } else {
                // Portrait
                for (int x = 0; x < w; x++)
                    for (int y = 0; y < h; y++) {
                        int pixelOffset = (y * w + x) * 4;
                        int r = (data[pixelOffset + 0] & 0xFF) << 16, g = (data[pixelOffset + 1] & 0xFF) << 8, b = (data[pixelOffset + 2] & 0xFF), a = 0xFF000000;
                        // Same layout as the source, so only the byte order changes from RGBA to
                        // ARGB.
                        dest[(y * w) + x] = r | g | b | a;
                    }

                // Create
                bitmap = Bitmap.createBitmap(dest, w, h, Bitmap.Config.ARGB_8888);
            }

            // Save it
            try {
				// Save to file
				SimpleDateFormat simpleDateFormat
						= new SimpleDateFormat("ddMMyy-hhmmss-SSS");
				// The name holds day, month, two-digit year, 12-hour time and milliseconds, so
				// snapshots taken in quick succession still get separate files.
				String filename = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Velvaro-Snapshot-" + simpleDateFormat.format(new Date()) + ".jpg";

				FileOutputStream out = new FileOutputStream(filename);
				// JPEG at quality 80; the file is closed before the share screen opens so that
				// screen reads a complete image.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
				out.close();
				
				// Now launch share UI
				Intent loadShare = new Intent(mActivity, SnapshotShareActivity.class);
				// The share screen gets the file path and the social settings kept in the snapshot
				// fields.
				loadShare.putExtra("snapshotfilename", filename);
				loadShare.putExtra("subject", subject);
				loadShare.putExtra("message", message);
				loadShare.putExtra("socialenabled", socialEnabled);
				loadShare.putExtra("global13required", global13required);
				loadShare.putExtra("minageforcountry", ages);
				// On a write failure the share screen does not open, and the engine hears that
				// nothing was saved or shared.
				startActivityForResult(loadShare, REQUESTCODE_SNAPSHOT);
		    } catch (FileNotFoundException e) {
		         // Either exception reports a failed save to the engine so it is not left waiting.
		         e.printStackTrace();
		         nativeOnSnapshotCallback(false, false);
		    } catch (IOException e) {
		         e.printStackTrace();
		         nativeOnSnapshotCallback(false, false);
		    }

		}
	}
	
	/**
	 * Undoes video playback: stops and removes the video view, shows the GL surface again and
	 * resumes its rendering, then drops the view reference.
	 */
	public void endVideo()
	{
		mVideoView.stopPlayback();
		mLayout.removeView(mVideoView);
		mSurf.setVisibility(View.VISIBLE);
		mViewingVideo = false;
        mSurf.onResume();
        mVideoView = null;
	}
	
	/**
	 * The surface is only paused when no in-fragment video is showing; stats are submitted each
	 * time the fragment pauses.
	 */
	@Override
	public void onPause()
	{
		if(!mViewingVideo)
		{
            mSurf.onPause();
		}

        super.onPause();
        StatsManager.submitStats();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// mSurf is null if the fragment resumes before begin() has created it.
		if(!mViewingVideo && mSurf != null)
		{
            mSurf.onResume();
		}
	}
    
    /**
     * Plays the URL in a separate VideoDisplay activity instead of inside this fragment.
     */
    private void doStartVideo(String url)
    {
        Intent i = new Intent(getActivity(), VideoDisplay.class);
        i.putExtra("videourl", url);
        startActivity(i);
    }

    /**
     * May be called from the engine thread, so the activity start is posted to the UI thread.
     */
    public void launchVideo(final String url)
	{
        mActivity.runOnUiThread(new Runnable() {
			public void run() {
                doStartVideo(url);
			}
		});
	}

    /**
     * MediaPlayer callback once the video view's media is ready: it hides the GL surface, starts
     * playback and stretches the video view over the container's current size.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
	{
        mActivity.runOnUiThread(new Runnable() {
			public void run() {
                mSurf.setVisibility(View.INVISIBLE);
                mVideoView.start();
                Log.e("ASG", "Width: " + mVideoView.getWidth() + "x" + mVideoView.getHeight());
                mVideoView.layout(0,0, mLayout.getWidth(), mLayout.getHeight());
			}
		});
    }
	
	/**
	 * Opens the system calendar's insert screen filled with the event; the engine passes times in
	 * seconds, which are multiplied by 1000 because the calendar extras take milliseconds, so
	 * 1,000,000 s becomes 1,000,000,000 ms.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void addToCalendar(final long startSeconds, final long endSeconds, final boolean allDay, final String title, final String description, final String location, final String recurrence)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Before Ice Cream Sandwich, and whenever starting the insert screen throws, the
				// user gets the same "not supported" alert instead.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_INSERT)
						.setData(CalendarContract.Events.CONTENT_URI)
						.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startSeconds * 1000)
						.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endSeconds * 1000)
						.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay)
						.putExtra(Events.TITLE, title)
						.putExtra(Events.DESCRIPTION, description)
						.putExtra(Events.EVENT_LOCATION, location);
						
						// An empty recurrence adds no RRULE extra, so the event is a single one.
						if(recurrence.length() > 0)
							intent.putExtra(Events.RRULE, recurrence);
						
						startActivity(intent);
					}
					catch(Exception e)
					{
						AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
						b.setTitle("Add Calendar Entry");
						b.setMessage("Your phone doesn't support adding calendar entries from apps.");
						b.setNeutralButton("OK", null);
						AlertDialog a = b.create();
						a.show();
					}
				}
				else
				{
					AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
					b.setTitle("Add Calendar Entry");
					b.setMessage("Your phone doesn't support adding calendar entries from apps.");
					b.setNeutralButton("OK", null);
					AlertDialog a = b.create();
					a.show();
				}
			}
		});
	}
	
	/**
	 * Opens the system contact-insert screen with the given details; every string must be non-null
	 * because lengths are read. From Honeycomb on, the extra fields are sent as data rows, and
	 * older versions only get name, email and the main phone number.
	 */
	public void addContact(final String firstName, final String lastName, final String emailAddress, final String phoneNumber, final String facebook, final String twitter, final String linkedIn, final String mobileNumber, final String homeNumber, final String workNumber, final String organization, final String websiteUrl, final String postalStreet1, final String postalStreet2, final String postalCity, final String postalState, final String postalZIP, final String postalCountry)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Construct name for activity
				String name = firstName;
				// The display name is "first last", or just the first name when the last name is
				// empty.
				if(lastName.length() > 0)
					name = name + " " + lastName;
				
				// Launch activity
				Intent i = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				i.putExtra(ContactsContract.Intents.Insert.NAME, name);
				i.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddress);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					// Each row names its data kind by MIME type; empty fields are skipped so the
					// contact has no blank entries.
					ArrayList<ContentValues> data = new ArrayList<ContentValues>();
					
					// Company
					if(organization.length() > 0)
					{
						ContentValues row = new ContentValues();
						row.put(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
						row.put(CommonDataKinds.Organization.COMPANY, organization);
						data.add(row);
					}
					
					// Phones
					if(phoneNumber.length() > 0)
					{
						// The main number is stored as an "other" phone with the custom label
						// "Main".
						ContentValues row = new ContentValues();
						row.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						row.put(CommonDataKinds.Phone.NUMBER, phoneNumber);
						row.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_OTHER);
						row.put(CommonDataKinds.Phone.LABEL, "Main");
						data.add(row);
					}
					if(homeNumber.length() > 0)
					{
						ContentValues row = new ContentValues();
						row.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						row.put(CommonDataKinds.Phone.NUMBER, homeNumber);
						row.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_HOME);
						data.add(row);
					}
					if(mobileNumber.length() > 0)
					{
						ContentValues row = new ContentValues();
						row.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						row.put(CommonDataKinds.Phone.NUMBER, mobileNumber);
						row.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
						data.add(row);
					}
					if(workNumber.length() > 0)
					{
						ContentValues row = new ContentValues();
						row.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
						row.put(CommonDataKinds.Phone.NUMBER, workNumber);
						row.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK);
						data.add(row);
					}
					
					// Website
					if(websiteUrl.length() > 0)
					{
						ContentValues row = new ContentValues();
						row.put(Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
						row.put(CommonDataKinds.Website.URL, websiteUrl);
						row.put(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_HOMEPAGE);
						data.add(row);
					}
					
					// Address
					ArrayList<String> formattedAddress = new ArrayList<String>();
					// Builds the one-line address from the non-empty parts only, so street1 "1
					// Main St", city "Springfield", ZIP "12345" and nothing else gives "1 Main St,
					// Springfield, 12345".
					if(postalStreet1.length() > 0)
						formattedAddress.add(postalStreet1);
					if(postalStreet2.length() > 0)
						formattedAddress.add(postalStreet2);
					if(postalCity.length() > 0)
						formattedAddress.add(postalCity);
					if(postalZIP.length() > 0)
						formattedAddress.add(postalZIP);
					if(postalCountry.length() > 0)
						formattedAddress.add(postalCountry);
					
					StringBuilder builder = new StringBuilder();
					int length = formattedAddress.size();
					for(int x = 0; x < length; ++x)
					{
						builder.append(formattedAddress.get(x));
						if(x < length - 1)
							builder.append(", ");
					}
					
					// The postal row is added even when every address part is empty, and the
					// second street line is stored in the neighborhood column.
					ContentValues row = new ContentValues();
					row.put(Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
					row.put(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, builder.toString());
					row.put(CommonDataKinds.StructuredPostal.STREET, postalStreet1);
					row.put(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, postalStreet2);
					row.put(CommonDataKinds.StructuredPostal.CITY, postalCity);
					row.put(CommonDataKinds.StructuredPostal.POSTCODE, postalZIP);
					row.put(CommonDataKinds.StructuredPostal.COUNTRY, postalCountry);
					row.put(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_HOME);
					row.put(CommonDataKinds.StructuredPostal.LABEL, "Main");
					data.add(row);
					
					// Add all ArrayList data to intent
					i.putParcelableArrayListExtra("data", data);
				}
				else
				{
					// Older versions get only the main phone number, as a plain extra.
					i.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
				}
				startActivity(i);
			}
		});
	}
	
	/**
	 * Shows a text-entry dialog for the engine and reports the result through
	 * nativePerformEditText: filtered text on OK, or an empty string with cancelled set on Cancel
	 * or when the dialog is dismissed by back.
	 */
	public void editText(final String title, final String text, final String existing, final int maxlength, boolean profanityFilter)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Create alert, pausing the surface so we don't end up missing things
				mSurf.onPause();
				// The GL surface stays paused while the dialog is up; each of the three exits
				// resumes it.
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

				alert.setTitle(title);
				alert.setMessage(text);

				// Set an EditText view to get user input 
				final EditText input = new EditText(mActivity);
				input.setText(existing);
				// A negative maxlength means no length limit; otherwise a LengthFilter caps the
				// input.
				if(maxlength >= 0)
				{
					InputFilter [] filterArray = new InputFilter[1];
				    filterArray[0] = new InputFilter.LengthFilter(maxlength);
				    input.setFilters(filterArray);
				}
				
				// Add the view to the dialog
				alert.setView(input);

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Resume, then run profanity filter and pass to OpenGL
					mSurf.onResume();
					// The filter and the native callback run on the render thread via queueEvent,
					// after the surface has been resumed.
					mSurf.queueEvent(new Runnable() {
						public void run()
						{
							// Get text
							String entry = input.getText().toString();
							
							// Apply the part-word filter, then the whole-word filter
							byte[] partwordRegex = Base64.decode(nativeGetPartWordRegex(), 0);
							// Both filter patterns come from native code as Base64 text, are
							// compiled case-insensitively, and every match is replaced with
							// "*#%!", part-word pattern first and whole-word pattern second.
							String partwordRegexStr = new String(partwordRegex);
							Pattern p = Pattern.compile(partwordRegexStr, Pattern.CASE_INSENSITIVE);
							entry = p.matcher(entry).replaceAll("*#%!");
							
							byte[] wordRegex = Base64.decode(nativeGetWordRegex(), 0);
							String wordRegexStr = new String(wordRegex);
							p = Pattern.compile(wordRegexStr, Pattern.CASE_INSENSITIVE);
							entry = p.matcher(entry).replaceAll("*#%!");
							
							// Pass through end
							nativePerformEditText(entry, false);
						}
					});
				  }
				});

				// Cancel and back-dismiss both report an empty string with cancelled true, so the
				// engine can tell them from an empty OK.
				alert.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					  mSurf.onResume();
					  nativePerformEditText("", true);
					}
				});
				
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					  mSurf.onResume();
					  nativePerformEditText("", true);
					}
				});

				alert.show();
			}
		});
	}
	
	/**
	 * Reports multitouch only when the device declares distinct multitouch, meaning two or more
	 * touch points are tracked independently; below Froyo it reports false.
	 */
	@SuppressLint("InlinedApi")
	public boolean hasMultiTouch()
	{
		boolean multiTouch = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			boolean hasMultitouch = mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
			if(hasMultitouch)
				multiTouch = true;
		}
		
		return multiTouch;
	}
	
	/**
	 * Passes through to the surface, and does nothing before begin() has created it.
	 */
	public void showKeyboard()
	{
		if(mSurf != null)
			mSurf.showKeyboard();
	}
	
	public void hideKeyboard()
	{
		if(mSurf != null)
			mSurf.hideKeyboard();
	}
	
	/**
	 * Engine callback that shows only the enabled toolbar buttons and sets the bar color,
	 * animating from the current color when possible.
	 */
	public void updateToolbar(final boolean photo, final boolean gif, final boolean switchCamera, final boolean torch, final boolean info, final boolean favorite, final boolean barColorSet, final int barR, final int barG, final int barB)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
                // Falls back to the default each call, so a package that sets no color returns the
                // bar to the default color.
                mCurrentBarColor = mDefaultBarColor;
                if(barColorSet)
                    mCurrentBarColor = Color.rgb(barR, barG, barB);

                // Set visibility
                mToolbar.setVisibility(((photo | gif | switchCamera | torch | info) | (favorite && mShowFavoriteButton) | mShowHistoryButton) ? View.VISIBLE : View.GONE);
				// The toolbar stays visible while any button would be; favorite needs both the
				// engine flag and the host argument, and history depends only on the argument.
				mPhoto.setVisibility(photo ? View.VISIBLE : View.GONE);
                mGif.setVisibility(gif ? View.VISIBLE : View.GONE);
                mSwitchCamera.setVisibility(switchCamera ? View.VISIBLE : View.GONE);
                mTorch.setVisibility(torch ? View.VISIBLE : View.GONE);
                mRescan.setVisibility(mShowRescanButton ? View.VISIBLE : View.GONE);
                if(mFavorite != null)
                    mFavorite.setVisibility(favorite && mShowFavoriteButton ? View.VISIBLE : View.GONE);
                if(mInfo != null)
                    mInfo.setVisibility(info ? View.VISIBLE : View.GONE);

                // Set bar color (animating where possible)
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
                    // The cast requires the action bar's background to be a plain color drawable.
                    ColorDrawable currentColor = (ColorDrawable) mActionBar.getBackground();
					// The animator changes the view's color through setBackgroundColor, and
					// ArgbEvaluator blends each channel over 600 ms instead of counting through
					// the raw int values.
					ValueAnimator va = ObjectAnimator.ofInt(mActionBar, "backgroundColor", currentColor.getColor(), mCurrentBarColor);
					if (va != null)
					{
						va.setDuration(600);
						va.setEvaluator(new ArgbEvaluator());
						va.start();
					}
					else
                        mActionBar.setBackgroundColor(mCurrentBarColor);
				} else {
                    mActionBar.setBackgroundColor(mCurrentBarColor);
                }
			}
		});
	}
    /**
     * Disables the rescan button both visually and for taps while the engine does not allow a
     * rescan.
     */
    public void updateRescan(final boolean rescan)
    {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mRescan.setEnabled(rescan);
                mRescan.setClickable(rescan);
            }
        });
    }
	
	/**
	 * Camera and capture buttons go straight to native calls; the toolbar-open button does nothing
	 * here; every other ID is checked against rescan, left button, info, history and favorite.
	 */
	public void onClick(View v)
	{
		int id = v.getId();

		if(id == mPhotoId)
		{
            nativeOnPhoto();
		}
		else if(id == mGifId)
		{
            nativeOnGif();
		}
		else if(id == mSwitchCameraId)
		{
			nativeOnSwitchCamera();
		}
		else if(id == mTorchId)
		{
			nativeToggleTorch();
		}
		else if(id != mToolbarOpenId)
		{
			// The left button calls the host's handler when one was set, and otherwise closes the
			// activity.
			if(id == mRescanId)
				rescan();
			
			if(id == mLeftButtonId)
			{
				if(mLeftMenuButtonTarget != null)
					mLeftMenuButtonTarget.onLeftMenuButton();
				else
					close();
			}

	        // mInfoId is 0 when the layout has no info button.
	        if(id == mInfoId)
	        {
	            openInfo();
	        }
			
	        if(id == mHistoryId)
	        {
	            openHistory();
	        }
	        else if(id == mFavoriteId)
	        {
	            toggleFavorite();
	        }
		}
	}
	
	/**
	 * The native side is told after the fragment's own teardown.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		nativeOnDestroy();
	}
	
	public void rescan()
	{
		nativeRescan();
	}
	
	/**
	 * Queues the activity's finish for after the next rendered frame, then asks the engine to
	 * rescan at once, so the rescan is requested before the activity finishes.
	 */
	public void close()
	{
		mSurf.afterFrame(new Runnable() {
			public void run() {
                mActivity.runOnUiThread(new Runnable() {
				public void run() {
                    mActivity.finish();
				}
			});
			}
		});
		
		nativeRescan();
	}
	
	/**
	 * Starts the engine on a saved deep link, passing the launch method as its int form.
	 */
	public void rescanToLink(String link, Module.LaunchMethod launchMethod)
	{
		nativeStartLink(link, launchMethod.toInt());
	}
	
	/**
	 * Each call builds a new context bound to the stored activity.
	 */
	public JavaScriptContext getJavaScriptContext()
	{
		return new JavaScriptContext(mActivity);
	}
	
	/**
	 * Returns the fragment's current activity through getActivity(), which is null while the
	 * fragment is detached.
	 */
	public android.app.Activity getIActivity()
	{
		return getActivity();
	}
}
