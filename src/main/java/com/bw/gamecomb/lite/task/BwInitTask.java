/*
 * Background task that has InitRequest update pay info for the data type in params[0], then
 * reports the code plus the request's message, data priority, data limit and user data limit to an
 * optional listener.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.request.InitRequest;

/**
 * Background init request; params[0] is the data type: "1" pay info, "2" the user's limit data.
 */
public class BwInitTask extends BwGcBaseTask {

	private InitRequest initer;
	private InitTaskListener initTaskListener;
	
	public BwInitTask(Context mContext,InitTaskListener initTaskListener) {
		super(mContext,true);
		initer = new InitRequest();
		this.initTaskListener = initTaskListener;
	}

	@Override
	protected String runTask(String... params) {
		int initResult = -1;
		// execute must get at least one parameter; with none, this index throws outside the try
		// and executeTask turns it into -1.
		String dataType = params[0];
		try {
			initResult = initer.updatePayInfo(dataType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(initResult);
	}

	@Override
	protected void onTaskResult(String result) {
		if (initTaskListener != null) {
			// These getters are read on the main thread after the background request has finished.
			initTaskListener.onFinished(Integer.valueOf(result),
					initer.getMsg(),initer.getDataPriority(),initer.getDataLimit(),initer.getUserDataLimit());
		}
	}
	
	public interface InitTaskListener {
		
		void onFinished(int initResult, String msg,String dataPriority,String dataLimit,String userDataLimit);
	}
}
