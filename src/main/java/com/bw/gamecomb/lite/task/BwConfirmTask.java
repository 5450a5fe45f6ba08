/*
 * Background task that queries the payment result for a UserPayInfo and passes the code, with the
 * query's message, to an optional listener. It takes the base class's LoadingDialog path, and a
 * failing query leaves the code at -1.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.model.UserPayInfo;
import com.bw.gamecomb.lite.request.PayQueryRequest;

public class BwConfirmTask extends BwGcBaseTask {

	private PayQueryRequest payer;
	private ConfirmTaskListener confirmTaskListener;
	private UserPayInfo userPayInfo;
	
	public BwConfirmTask(Context mContext,UserPayInfo userPayInfo,ConfirmTaskListener confirmTaskListener) {
		super(mContext, true);
		this.confirmTaskListener = confirmTaskListener;
		this.userPayInfo = userPayInfo;
		payer = new PayQueryRequest();
	}

	@Override
	protected String runTask(String... params) {
		int payResult = -1;
		try {
			payResult = payer.queryPayResult(userPayInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(payResult);
	}

	@Override
	protected void onTaskResult(String result) {
		if (confirmTaskListener != null) {
			// The string always comes from String.valueOf of an int, so parsing succeeds; the
			// message is read from the same PayQueryRequest used in the background.
			confirmTaskListener.onFinished(Integer.valueOf(result),payer.getMsg());
		}
	}
	
	public interface ConfirmTaskListener {
		
		void onFinished(int payResult, String msg);
	}
}
