/*
 * Background task that uploads the limit-data string given at construction through
 * SendUserLimitDataRequest and reports the code and the request's message to an optional listener;
 * execute parameters are ignored.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.request.SendUserLimitDataRequest;

public class BwSendUserLimitDataTask extends BwGcBaseTask {

	private SendUserLimitDataRequest sender;
	private String dataLimit;
	private SendUserLimitDataTaskListener sendUserLimitDataTaskListener;
	
	public BwSendUserLimitDataTask(Context mContext,String dataLimit,SendUserLimitDataTaskListener sendUserLimitDataTaskListener) {
		super(mContext, true);
		this.dataLimit = dataLimit;
		this.sendUserLimitDataTaskListener = sendUserLimitDataTaskListener;
		sender = new SendUserLimitDataRequest();
	}

	@Override
	protected String runTask(String... params) {
		// Stays -1 if the upload throws, so the listener gets -1 instead of an exception.
		int sendResult = -1;
		try {
			sendResult = sender.uploadUserLimitData(dataLimit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(sendResult);
	}

	@Override
	protected void onTaskResult(String result) {
		if (sendUserLimitDataTaskListener != null) {
			// The message is read from the same request object after the upload has finished.
			sendUserLimitDataTaskListener.onFinished(Integer.valueOf(result),sender.getMsg());
		}
	}
	
	public interface SendUserLimitDataTaskListener {
		
		void onFinished(int sendResult, String msg);
	}
}
