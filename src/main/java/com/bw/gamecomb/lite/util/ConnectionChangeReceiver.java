/*
 * Broadcast receiver that, on each delivered intent, scans every network info from the
 * connectivity service and tells the listener once whether any of them is connected.
 */
package com.bw.gamecomb.lite.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private NetworkListener netListener;
	
	public interface NetworkListener{
		void onFinish(boolean isNetOk);
	}
	
	public ConnectionChangeReceiver(NetworkListener netListener){
		this.netListener = netListener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取连接管理器
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If the connectivity service is unavailable, the listener is not called at all.
		if (manager != null) {
			// 获取所有网络连接的信息
			NetworkInfo[] networks = manager.getAllNetworkInfo();
			boolean isNet = false;
			// An empty array skips the loop, so false is reported.
			for (int i = 0; i < networks.length; i++) {
				if (NetworkInfo.State.CONNECTED == networks[i].getState()) {
					Logger.info("------------> Network is ok");
					isNet = true;
					// The loop breaks on the first connected network, so true is delivered only
					// once per broadcast and the false call below is skipped.
					netListener.onFinish(isNet);
					break;
				}
			}
			if(isNet == false){
				netListener.onFinish(isNet);
			}
		}
	}
}
