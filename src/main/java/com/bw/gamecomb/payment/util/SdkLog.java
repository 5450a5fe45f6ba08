/*
 * Writes text to the Android info log under tag GCSDKBASE only while debugEnabled is true.
 */
package com.bw.gamecomb.payment.util;

import android.util.Log;

public class SdkLog {

	public static boolean debugEnabled = false;

	public static void log(String text){
		if(debugEnabled){
			Log.i("GCSDKBASE", text);
		}
	}
}
