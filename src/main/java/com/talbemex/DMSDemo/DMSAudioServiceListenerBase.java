/*
 * Receives recorded audio as length bytes of buffer starting at offset.
 */
package com.talbemex.DMSDemo;

public interface DMSAudioServiceListenerBase {
	public void onUpdateBuffer(byte[] buffer, int offset, int length);
}
