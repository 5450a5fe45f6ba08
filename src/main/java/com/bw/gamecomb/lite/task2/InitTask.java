/*
 * Runs InitRequest.updatePayInfo for the stored data type on a background thread behind the
 * loading dialog. It then passes the numeric result and the request's message to InitCallback on
 * the UI thread. The result travels between the two threads as a decimal string.
 */
package com.bw.gamecomb.lite.task2;

import android.content.Context;

import com.bw.gamecomb.lite.request.InitRequest;

public class InitTask extends ProgressTask {

	
	private String dataType;
	private InitCallback callback;
	private InitRequest request;

	public interface InitCallback {
		public void onResult(int status, String message);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param dataType
	 * @param callback
	 */
	public InitTask(Context context, String dataType,
			InitCallback callback) {
		super(context, true);
		this.callback = callback;
		this.dataType =dataType;
		request  = new InitRequest();
	}

	@Override
	protected String requestInBackground(String... params) {
		// Reported as -1 when updatePayInfo throws; otherwise it is the code from the server
		// reply.
		int ret = -1;
		try {
			ret = request.updatePayInfo(dataType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(ret);
	}

	@Override
	protected void onResult(String result) {
		if (callback != null) {
			// Parses the decimal string built in requestInBackground; a null callback means the
			// result is dropped.
			Integer status = Integer.valueOf(result);
			callback.onResult(status, request.getMsg());
		}
	}
}
