/*
 * Holds one KB rule, filled field by field through setters; of its ten fields only the rule name,
 * the actions and the model name filter can be read back here.
 */
package com.talbemex.dms.camerasettings;

import java.util.List;

/**
 * One KB rule: the device filters it applies to, the DMS SDK and OS version bounds, and the
 * actions to take on a match.
 */
public class Rules {

	private String mRuleName;
	private List<Actions> mActions;
	private ModelName mModelName;
	private Brand mBrand;
	private Hardware mHardware;
	private Manufacturer mManufacturer;
	/**
	 * The four version bounds stay unparsed strings, and nothing here compares them or checks that
	 * a minimum lies below its maximum.
	 */
	private String mMaxDMSDKVersion;
	private String mMinDMSDKVersion;
	private String mMaxOSVersion;
	private String mMinOSVersion;

	public void setRuleName(String ruleName) {
		mRuleName = ruleName;
	}

	public String getRuleName() {
		return mRuleName;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show through
	 * getActions; null is stored as is.
	 */
	public void setActions(List<Actions> actions) {
		mActions = actions;
	}

	public List<Actions> getActions() {
		return mActions;
	}

	public void setModelName(ModelName modelName) {
		mModelName = modelName;
	}

	public ModelName getModelName() {
		return mModelName;
	}

	public void setBrand(Brand brand) {
		mBrand = brand;
	}

	public void setHardware(Hardware hardware) {
		mHardware = hardware;
	}

	public void setManufacturer(Manufacturer manufacturer) {
		mManufacturer = manufacturer;
	}

	public void setMaxDMSDKVersion(String version) {
		mMaxDMSDKVersion = version;
	}

	public void setMinDMSDKVersion(String version) {
		mMinDMSDKVersion = version;
	}

	public void setMaxOSVersion(String version) {
		mMaxOSVersion = version;
	}

	public void setMinOSVersion(String version) {
		mMinOSVersion = version;
	}
}
