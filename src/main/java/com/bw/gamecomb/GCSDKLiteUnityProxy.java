/*
 * Singleton bridge between Unity scripts and GameCombSDK. Unity calls initialize, showLogoImages,
 * login, pay or exit with the name of a C# method. The proxy stores that name under an
 * SDKLiteMethod key and runs the SDK call on the UI thread of UnityPlayer.currentActivity. Results
 * come back through the Callback fields, or through onSplashActivityFinished for the logo splash.
 * SendUnityMessage turns each result into JSON and sends it to the object set by
 * registerGameObject. The lifecycle methods pass Activity events on to GameCombSDK through the
 * same UI-thread hop.
 */
package com.bw.gamecomb;

import android.app.Activity;
import android.content.Intent;

import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GCSDKLiteUnityProxy implements IGCSDKLiteLifecycle {
	// Events
	private enum SDKLiteMethod
	{
		/**
		 * Each value keys one entry in mUnityCallbackMethodsMap, which decides which Unity method
		 * receives that operation's result.
		 */
		INITIALIZE,
		SHOW_LOGO_IMAGES,
		LOGIN,
		PAY,
		GET_CHANNEL_ID,
		EXIT
	}
	
	// Instance of GCSDKLiteUnityProxy
	private static GCSDKLiteUnityProxy sInstance = new GCSDKLiteUnityProxy();
	public static final String ImagesExtraKey = "images";
	
	// Game object for unity message
	private String mUnityObjectName;
		
	// Methods for unity message
	private Map<SDKLiteMethod, String> mUnityCallbackMethodsMap = new HashMap<SDKLiteMethod, String>();
	
	// Channel id
	private int mChannelId;
	
	// Singleton access and constructor
	public static GCSDKLiteUnityProxy getInstance() {
		// sInstance is created when the class loads, so this branch only runs after dispose() has
		// cleared it. The new instance starts with no game object and no callback names.
		if (sInstance == null) {
			synchronized (GCSDKLiteUnityProxy.class) {
				if (sInstance == null) {
					sInstance = new GCSDKLiteUnityProxy();
				}
			}
		}
		return sInstance;
	}
	private GCSDKLiteUnityProxy() {
	}
	
	public void registerGameObject (String objName) {
		mUnityObjectName = objName;
	}
	
	/* Initialize */
	public void initialize (final String gameId, final int orientation, final String callbackMethodName) {
		// The callback name is stored inside the same runnable, before init is called. A result
		// delivered during init therefore already finds its Unity method.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        AddUnityCallbackMethod(SDKLiteMethod.INITIALIZE, callbackMethodName);
		    	
		    	// Callback from SDK
		    	GameCombSDK.getInstance().init(UnityPlayer.currentActivity, gameId, orientation, initializeCallback);
            }
		});
	}
	/**
	 * Results for the init that initialize started, forwarded under the INITIALIZE key.
	 */
	Callback initializeCallback = new Callback() {
		// Init callback
	    public void onFinished(int statusCode, String msg, String data) {
	    	SendUnityMessage(SDKLiteMethod.INITIALIZE, statusCode, msg, data);
	    }
	};

	// Show logo images splash
	public void showLogoImages(final String callbackMethodName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        // The result does not come from a Callback. The splash activity later calls
		        // onSplashActivityFinished.
		        AddUnityCallbackMethod(SDKLiteMethod.SHOW_LOGO_IMAGES, callbackMethodName);
		        
			    // Show logo images splash activity
		        UnityPlayer.currentActivity.startActivity(new Intent(UnityPlayer.currentActivity, GCSDKLiteSplashActivity.class));
            }
		});
	}
	/**
	 * Always reports status 0 with empty message and data. This holds both after the logos have
	 * played and when there were none to show.
	 */
	public void onSplashActivityFinished() {
		SendUnityMessage(SDKLiteMethod.SHOW_LOGO_IMAGES, 0, "", "");
	}
	
	// Get channel id
	public int getChannelId () {
		// Parsed on the calling thread, so the call that asks gets the configured channel id. A
		// non-numeric channel id throws NumberFormatException.
		String channelIdString = GameCombSDK.getInstance().getChannelId();

		mChannelId = Integer.parseInt(channelIdString);

		// mChannelId only keeps the last parsed value. Each call asks the SDK again.
		return mChannelId;
	}
	
	// Login
	public void login(final String callbackMethodName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        AddUnityCallbackMethod(SDKLiteMethod.LOGIN, callbackMethodName);
		    	
		    	// Callback from SDK
		    	GameCombSDK.getInstance().startLogin(UnityPlayer.currentActivity, loginCallback);
            }
		});
	}
	/**
	 * Results for the login that login started, forwarded under the LOGIN key.
	 */
	Callback loginCallback = new Callback() {
		// Login callback
	    public void onFinished(int statusCode, String msg, String data) {
	    	SendUnityMessage(SDKLiteMethod.LOGIN, statusCode, msg, data);
	    }
	};
	
	// Payment
	public void pay(final int paymentAmount, final String productName, final String id, final String extra, final int costId, final String callbackMethodName) {
		// The arguments go to startPayment unchanged and in the same order. The result arrives
		// later through payCallback.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        AddUnityCallbackMethod(SDKLiteMethod.PAY, callbackMethodName);
		    	
		    	// Callback from SDK
		    	GameCombSDK.getInstance().startPayment(UnityPlayer.currentActivity, paymentAmount, productName, id, extra, costId, payCallback);
            }
		});
	}
	Callback payCallback = new Callback() {
		// Payment callback
	    public void onFinished(int statusCode, String msg, String data) {
	    	SendUnityMessage(SDKLiteMethod.PAY, statusCode, msg, data);
	    }
	};
	
	// Exit
	public void exit(final String callbackMethodName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        AddUnityCallbackMethod(SDKLiteMethod.EXIT, callbackMethodName);
		    	
            	// Callback from SDK
            	GameCombSDK.getInstance().openExitPopup(UnityPlayer.currentActivity, exitCallback);
            }
		});
	}
	/**
	 * The result of the exit popup, forwarded under the EXIT key.
	 */
	Callback exitCallback = new Callback() {
		// Exit callback
	    public void onFinished(int statusCode, String msg, String data) {
	    	SendUnityMessage(SDKLiteMethod.EXIT, statusCode, msg, data);
	    }
	};
	
	/* Dispose */
	public void  dispose () {
		// Clear instance
		sInstance = null;
	}
	
	/* Utils */
	// Add unity callback methods
	private void AddUnityCallbackMethod(SDKLiteMethod sdkMethodName, String unityCallbackMethodName) {
		// The name is always replaced, so only the most recent name per method is kept. If login
		// is called with "A" and then with "B" before the first finishes, both results go to "B".
		if (mUnityCallbackMethodsMap.containsKey(sdkMethodName)) {
			mUnityCallbackMethodsMap.remove(sdkMethodName);
		}
		mUnityCallbackMethodsMap.put(sdkMethodName, unityCallbackMethodName);
	}
	
	// Send unity message
	private void SendUnityMessage (SDKLiteMethod sdkMethodName, int statusCode, String msg, String data) {
		// Results are dropped without a trace until registerGameObject has set a non-empty name.
		if (mUnityObjectName != null && !mUnityObjectName.isEmpty()) {
			// Result
			JSONObject jsonObject = new JSONObject();
			// A JSONException is only printed, and the object built so far is still sent. For
			// example, a splash finish sends status 0 with message and data "" to the registered
			// method.
			try {
				jsonObject.put("status", statusCode);
				jsonObject.put("message", msg);
				jsonObject.put("data", data);
				System.out.println("status: " + statusCode + ", message: " + msg + ", data: " + data);
			} catch (JSONException jsonExp) {
				jsonExp.printStackTrace();
			}
			
			// Find callback method
			String unityCallbackMethodNameString = mUnityCallbackMethodsMap.get(sdkMethodName);
			// Nothing is sent while no callback name is registered for this method, e.g. on the
			// fresh instance after dispose().
			if (unityCallbackMethodNameString != null && !unityCallbackMethodNameString.isEmpty()) {
				UnityPlayer.UnitySendMessage(mUnityObjectName, unityCallbackMethodNameString, jsonObject.toString());
			}
		}
	}


    /* Implement IGCSDKLiteLifecycle */
    public void onCreate(final Activity context) {
			// Activity.runOnUiThread runs the call at once when already on the UI thread and
			// queues it otherwise. The SDK receives the Activity passed in, which need not be
			// UnityPlayer.currentActivity.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			        GameCombSDK.getInstance().onCreate(context);
	            }
			});
    }
    public void onStart(final Activity context) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			        GameCombSDK.getInstance().onStart(context);
	            }
			});
    }
    public void onRestart(final Activity context) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			        GameCombSDK.getInstance().onRestart(context);
	            }
			});
    }
    public void onResume(final Activity context) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			        GameCombSDK.getInstance().onResume(context);
	            }
			});
    }
    public void onPause(final Activity context) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			        GameCombSDK.getInstance().onPause(context);
	            }
			});
    }
    public void onStop(final Activity context) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			        GameCombSDK.getInstance().onStop(context);
	            }
			});
    }
    public void onDestory(final Activity context) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			        GameCombSDK.getInstance().onDestory(context);
	            }
			});
    }
    public void onNewIntent(final Activity context, final Intent intent) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			        GameCombSDK.getInstance().onNewIntent(context, intent);
	            }
			});
    }
    public void onActivityResult(final Activity context, final int requestCode, final int resultCode, final Intent data){
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			        GameCombSDK.getInstance().onActivityResult(context, requestCode, resultCode, data);
	            }
			});
    }
}
