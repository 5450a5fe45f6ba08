package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.request.InitRequest;

/**
 * Background init request; params[0] must hold the channel id.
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
		// An empty params array throws outside the try block; executeTask then turns this into
		// "-1".
		String channelId = params[0];
		try {
			initResult = initer.buildUrl(channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(initResult);
	}

	@Override
	protected void onTaskResult(String result) {
		if (initTaskListener != null) {
			// Besides the code and message, it passes the priority and limit values read from the
			// InitRequest after the call.
			initTaskListener.onFinished(Integer.valueOf(result),
					initer.getMsg(),initer.getDataPriority(),initer.getDataLimit(),initer.getUserDataLimit());
		}
	}
	
	public interface InitTaskListener {
		
		void onFinished(int initResult, String msg,String dataPriority,String dataLimit,String userDataLimit);
	}
}
