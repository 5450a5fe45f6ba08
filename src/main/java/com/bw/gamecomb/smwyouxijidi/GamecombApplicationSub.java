/*
 * Loads the native library megjb through System.loadLibrary when GamecombApplication invokes
 * initInOnCreate.
 */
package com.bw.gamecomb.smwyouxijidi;

import android.content.Context;
import android.util.Log;

import com.bw.gamecomb.stub.ctx.GamecombApplication;

public class GamecombApplicationSub extends GamecombApplication {

	@Override
	public void initInOnCreate(Context context) {
		Log.i("GCSDK", "System.loadLibrary");
		System.loadLibrary("megjb");
	}

}
