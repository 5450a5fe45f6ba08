/*
 * Background task that uploads the pay-info string given at construction through SendResultRequest
 * and reports the code and the request's message to an optional listener; execute parameters are
 * ignored.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.request.SendResultRequest;

public class BwSendResultTask extends BwGcBaseTask {

	private SendResultRequest sender;
	private String payInfos;
	private SendResultTaskListener sendResultTaskListener;
	
	public BwSendResultTask(Context mContext,String userPayInfos,SendResultTaskListener sendResultTaskListener) {
		super(mContext, true);
		this.sendResultTaskListener = sendResultTaskListener;
		this.payInfos = userPayInfos;
		sender = new SendResultRequest();
	}

	@Override
	protected String runTask(String... params) {
		// Stays -1 if the upload throws, so the listener gets -1 instead of an exception.
		int sendResult = -1;
		try {
			sendResult = sender.uploadPayResult(payInfos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(sendResult);
	}

	@Override
	protected void onTaskResult(String result) {
		if (sendResultTaskListener != null) {
			sendResultTaskListener.onFinished(Integer.valueOf(result),sender.getMsg());
		}
	}
	
	public interface SendResultTaskListener {
		
		void onFinished(int sendResult, String msg);
	}
}
