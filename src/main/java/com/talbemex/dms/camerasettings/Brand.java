package com.talbemex.dms.camerasettings;

/**
 * Marker type that parseFilter builds for the "brand" key.
 */
public class Brand extends MatchBase {

	/**
	 * Adds nothing to MatchBase; the type alone marks a filter as a brand filter.
	 */
	public Brand() {
		super();
	}

}
