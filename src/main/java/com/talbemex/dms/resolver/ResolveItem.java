package com.talbemex.dms.resolver;

import com.talbemex.dms.imagereader.Payload;

/**
 * Contains a {@link Payload} to be resolved
 */
class ResolveItem {
	private Payload mPayload;
	/**
	 * Makes a new instance with a payload to be resolved
	 * 
	 * @param payload
	 *            Payload to be resolved
	 */
	public ResolveItem(Payload payload) {
		// The payload is stored as given, and null is not rejected.
		mPayload = payload;
	}
	
	public Payload getPayload() {
		return mPayload;
	}
}
