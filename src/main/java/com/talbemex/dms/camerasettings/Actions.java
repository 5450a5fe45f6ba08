package com.talbemex.dms.camerasettings;

/**
 * A rule's action (for example "deviceResolution") with its parameters.
 */
public class Actions {

	/**
	 * The action name has no getter here; only the parameters can be read back.
	 */
	private String mAction;
	private Parameters mParameters;

	public void setAction(String action) {
		mAction = action;
	}

	public void setParameters(Parameters parameters) {
		mParameters = parameters;
	}

	public Parameters getParameters() {
		return mParameters;
	}
}
