/*
 * Loads optional plugin application hooks named in the bundled config, then sets up uploads that
 * run whenever the network reports a usable connection. During onCreate, each name in the config's
 * "plugins" array becomes a class name. That class is created by reflection and receives this
 * application through both initInOnCreate overloads. A listener registered with NetworkHelper then
 * runs on each true status: it uploads limit data and any payment confirmations saved in the
 * "confirm" file, and deletes that file only when the upload returns code 0. onTerminate
 * unregisters the listener.
 */
package com.bw.gamecomb.stub.ctx;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bw.gamecomb.lite.task.BwSendResultTask;
import com.bw.gamecomb.lite.task.BwSendUserLimitDataTask;
import com.bw.gamecomb.lite.util.ConnectionChangeReceiver;
import com.bw.gamecomb.lite.util.NetworkHelper;
import com.bw.gamecomb.lite.util.FileStorage;
import com.bw.gamecomb.lite.util.Logger;
import com.bw.gamecomb.stub.impl.SdkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamecombApplication extends Application {
	Application baseApplication;
	
	GamecombApplication pluginApplication;
	
	/**
	 * Builds the class name from the lowercased plugin name, so "Abc" becomes
	 * com.bw.gamecomb.abc.GamecombApplicationSub. A missing class returns null quietly; the other
	 * caught reflection failures print a trace and also return null.
	 */
	private GamecombApplication loadPlugin(String name) {
		GamecombApplication pluginApp = null;
		
		try {
			String ctxClsName = "com.bw.gamecomb." + name.toLowerCase() + ".GamecombApplicationSub";

			pluginApp = ctxClsName != null ? (GamecombApplication) Class.forName(ctxClsName).newInstance()
					: null;
		} catch (ClassNotFoundException e) {
			// do nothing
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		return pluginApp;
	}

    @Override
    protected void attachBaseContext(Context base) {
    	super.attachBaseContext(base);
    	// Set here because attachBaseContext runs before onCreate, which dereferences this field.
    	baseApplication = this;
    }
    
    /**
     * Empty hook for plugin subclasses; onCreate calls both overloads on every plugin it manages
     * to load.
     */
    public void initInOnCreate(Application app){
    	
    }
    
    public void initInOnCreate(Context ctx){
    	
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	// A JSON error or any Error thrown while loading ends the loop and skips later plugins,
    	// but the network receiver below is still registered.
    	try {
			JSONObject jobj = new JSONObject(SdkConfig.args_json);
			if (jobj.has("plugins")) {
				JSONArray plugins = jobj.getJSONArray("plugins");
				for (int i = 0; i < plugins.length(); i++) {
					pluginApplication = loadPlugin(plugins.getString(i));
					if (pluginApplication != null) {
						pluginApplication.initInOnCreate(baseApplication);
						pluginApplication.initInOnCreate(baseApplication.getApplicationContext());
						// Each plugin instance is used once for its init hooks and is not kept.
						pluginApplication = null;
					}
				}
			}
		} catch (JSONException e) {
		} catch (NoClassDefFoundError e){
		} catch (Error e){	
		}
		
    	ConnectionChangeReceiver.NetworkListener netChange = new ConnectionChangeReceiver.NetworkListener() {

			@Override
			public void onFinish(boolean status) {
				
				if(status) {
					
					// 上送计费sdk中产生的数据
					BwSendUserLimitDataTask bwSendUserLimitDataTask = new BwSendUserLimitDataTask(baseApplication.getApplicationContext(), "bwlimitdata", new BwSendUserLimitDataTask.SendUserLimitDataTaskListener() {

						@Override
						public void onFinished(int status, String msg) {
							Logger.info(String.format("code : %s  message: %s",status,msg));
						}

					});
					bwSendUserLimitDataTask.execute();
					
					// 上送订购数据
					String jsonArr = FileStorage.readData("confirm");
					BwSendResultTask task = new BwSendResultTask(baseApplication.getApplicationContext(), jsonArr,new BwSendResultTask.SendResultTaskListener() {
						
						@Override
						public void onFinished(int code, String msg) {
							Log.i("GCSDK", "sendResult : --->  status "+code+"  msg  "+msg);
							// A failed upload leaves the file in place, so the next true status
							// from the listener sends it again.
							if(code == 0) FileStorage.deleteData("confirm");
						}
					});
					task.execute();
				}
			}
		};
    	
    	NetworkHelper.registerDateTransReceiver(baseApplication.getApplicationContext(), netChange);
    }

    @Override
    public void onTerminate() {  // 程序终止的时候执行
        super.onTerminate();
        NetworkHelper.unRegisterDateTransReceiver(baseApplication.getApplicationContext());
    }
}
