package com.bw.gamecomb.stub;

/**
 * Result handler of the SDK's calls: a status code (Constants.STATUS_*), a message and the data.
 */
public interface Callback {
	void onFinished(int status, String message, String data);
}
