package com.talbemex.dms.camerasettings;

import java.util.List;

/**
 * Camera-settings knowledge base: the document's headers and its rules, as DMSKBParser reads
 * them.
 */
public class CameraSettingsKB {

	/**
	 * The headers stay unparsed strings; of them, only the KB version can be read back, along with
	 * the rules.
	 */
	private String mDocType;
	private String mKbVersion;
	private String mPlatform;
	private List<Rules> mRules;

	public void setDocType(String docType) {
		mDocType = docType;
	}

	public void setKbVersion(String kbVersion) {
		mKbVersion = kbVersion;
	}

	public String getKbVersion() {
		return mKbVersion;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setRules(List<Rules> rules) {
		mRules = rules;
	}

	public List<Rules> getRules() {
		return mRules;
	}
}
