package com.bw.gamecomb.stub;

import android.graphics.Bitmap;

/**
 * One splash logo: the asset name, how long it shows, and the bitmap once it is loaded.
 */
public class LogoBitmap {
	public Bitmap bitmap;
	public int showSeconds;
	public String LogoName;

	/**
	 * Leaves every field at its default: null bitmap and name, zero seconds.
	 */
	public LogoBitmap() {
	}

	public LogoBitmap(String logoName, int showSeconds) {
		this.LogoName = logoName;
		this.showSeconds = showSeconds;
	}
}
