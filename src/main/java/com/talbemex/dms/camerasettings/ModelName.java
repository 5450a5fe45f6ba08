/*
 * MatchBase subtype that parseFilter creates for a rule's "modelName" filter.
 */
package com.talbemex.dms.camerasettings;

public class ModelName extends MatchBase {

	public ModelName() {
		super();
	}

}
