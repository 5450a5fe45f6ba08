/*
 * Runs PayRequest.pay with the stored pay type on a background thread behind the loading dialog.
 * It hands the numeric result and the request's message to OrderCallback on the UI thread.
 */
package com.bw.gamecomb.lite.task2;

import android.content.Context;

import com.bw.gamecomb.lite.request.PayRequest;

public class OrderTask extends ProgressTask {
	private String payType;

	private OrderCallback callback;
	private PayRequest request;

	public interface OrderCallback {
		public void onResult(int status, String message);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param payType
	 * @param callback
	 */
	public OrderTask(Context context, String payType,
			OrderCallback callback) {
		super(context, true);
		this.payType = payType;
		this.callback = callback;
		request = new PayRequest();
	}

	@Override
	protected String requestInBackground(String... params) {
		// Stays -1 when pay throws; otherwise it is pay's code, where a server 0 arrives as 20.
		int ret = -1;
		try {
			ret =request.pay(payType, null, null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(ret);
	}

	@Override
	protected void onResult(String result) {
		if (callback != null) {
			Integer status = Integer.valueOf(result);
			// The message is read from the same PayRequest after the background call, so it
			// reflects that call's reply.
			callback.onResult(status, request.getMsg());
		}
	}
}
