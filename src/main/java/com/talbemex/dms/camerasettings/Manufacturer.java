/*
 * MatchBase subtype that parseFilter creates for a rule's "manufacturer" filter.
 */
package com.talbemex.dms.camerasettings;

public class Manufacturer extends MatchBase {

	public Manufacturer() {
		super();
	}

}
