/*
 * Background payment task: it pushes the loading text to the dialog, calls PayRequest.pay with the
 * pay type and PaymentRequest given to the constructor and the ids passed to execute, then hands
 * the code, message, order id, notify URL and response map to an optional listener.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.SdkConfig2;
import com.bw.gamecomb.lite.request.PayRequest;
import com.bw.gamecomb.lite.request.PaymentRequest;

import java.util.Map;

/**
 * Background pay task; params[0] is the game id and params[1] the channel id.
 */
public class BwPayTask extends BwGcBaseTask {

	final String payType;
	final PaymentRequest payment;
	final PayRequest processor;
	final PayTaskListener taskListener;

	public BwPayTask(Context context, String type, 
			PaymentRequest pay,PayTaskListener listener) {
		super(context,true);
		this.payType = type;
		this.payment = pay;
		this.taskListener = listener;
		this.processor = new PayRequest();
	}

	@Override
	protected String runTask(String... params) {
		// A String[] is passed so that the base onProgressUpdate cast to String[] succeeds.
		publishProgress(new String[]{SdkConfig2.getInstance().getLoadingText()});
		int payResult = -1;
		// Both ids must be passed to execute; a missing one throws before the try, and executeTask
		// turns that into -1.
		String gameId = params[0];
		String channelId = params[1];
		try {
			payResult = processor.pay(payType, gameId, channelId, payment);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(payResult);
	}

	@Override
	protected void onTaskResult(String result) {
		if (taskListener != null) {
			taskListener.onFinished(Integer.valueOf(result),
					processor.getMsg(), processor.getBwOrderId(),
					processor.getNotifyUrl(), processor.getResult());
		}
	}
	
	public interface PayTaskListener {
		void onFinished(int payResult, String msg,String bwOrderId, String notifyUrl, Map<String, String> responseMap);
		
	}
}
