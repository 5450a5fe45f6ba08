package com.talbemex.dms.camerasettings;

import java.util.List;

/**
 * A rule's device filter: the device value must contain, equal or start with one of the listed
 * strings. Subclasses name the device value it applies to.
 */
public class MatchBase {

	/**
	 * Each list stays null until its setter runs; only the contains list can be read back here.
	 */
	private List<String> mContains;
	private List<String> mMatches;
	private List<String> mStartsWith;

	public void setContains(List<String> contains) {
		mContains = contains;
	}

	public List<String> getContains() {
		return mContains;
	}

	public void setMatches(List<String> matches) {
		mMatches = matches;
	}

	public void setStartsWith(List<String> startsWith) {
		mStartsWith = startsWith;
	}
}
