/*
 * A plain holder filled by setters: each stores its string unchanged, with no parsing or checking,
 * so a malformed number reaches whoever reads it.
 */
package com.talbemex.dms.camerasettings;

/**
 * An action's parameters, kept as the KB's strings.
 */
public class Parameters {

	private String mWidth;
	private String mHeight;
	private String mLimited;
	private String mPostProcessing;
	private String mCameraCorrections;

	public void setWidth(String width) {
		mWidth = width;
	}

	/**
	 * Null until setWidth has been called.
	 */
	public String getWidth() {
		return mWidth;
	}

	public void setHeight(String height) {
		mHeight = height;
	}

	public void setLimited(String limited) {
		mLimited = limited;
	}

	public void setPostProcessing(String postProcessing) {
		mPostProcessing = postProcessing;
	}

	public void setCameraCorrections(String cameraCorrections) {
		mCameraCorrections = cameraCorrections;
	}
}
