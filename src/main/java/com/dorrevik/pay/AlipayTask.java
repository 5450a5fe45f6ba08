/*
 * Makes the Alipay SDK pay call on the thread that PayProcessor.startAlipayTask starts for it,
 * then hands the result string back to the activity's UI thread as an AlipayResultTask.
 */
package com.dorrevik.pay;

import com.alipay.sdk.app.PayTask;

final class AlipayTask implements Runnable {
	final PayProcessor processor;
	private final String payInfo;

	AlipayTask(PayProcessor processor, String payInfo) {
		this.processor = processor;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		PayTask alipay = new PayTask(processor.activity);
		// 调用支付接口
		String result = alipay.pay(payInfo, true);
		// 处理支付结果
		processor.activity.runOnUiThread(new AlipayResultTask(this, result));
	}

}
