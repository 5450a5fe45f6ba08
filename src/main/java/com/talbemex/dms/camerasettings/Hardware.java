/*
 * MatchBase subtype that parseFilter creates for a rule's "hardware" filter.
 */
package com.talbemex.dms.camerasettings;

public class Hardware extends MatchBase {

	public Hardware() {
		super();
	}

}
