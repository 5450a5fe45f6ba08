/*
 * Turns the raw string returned by the Alipay SDK into an outcome on the UI thread. AlipayTask
 * posts it through runOnUiThread, and it reaches back into the owning PayProcessor's view,
 * activity and payTo. A "9000" status closes the pay view and reports success, "8000" only shows a
 * pending toast, and any other status does nothing here.
 */
package com.dorrevik.pay;

import android.text.TextUtils;
import android.widget.Toast;

import com.dorrevik.ConstantsListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.data.AlipayPayResult;

final class AlipayResultTask implements Runnable {
	final AlipayTask task;
	private final String payResult;

	AlipayResultTask(AlipayTask task, String payResult) {
		this.task = task;
		this.payResult = payResult;
	}

	@Override
	public void run() {
		AlipayPayResult payResult2 = new AlipayPayResult(payResult);
		// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
		payResult2.getResult();
		String resultStatus = payResult2.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		if (TextUtils.equals(resultStatus, "9000")) {
			// 支付宝支付成功，然后内部支付再去做业务校验。
			task.processor.view.finishPay();
			if(null!=ConstantsListener.resultListener){
				ConstantsListener.resultListener.paySuccess(task.processor.payTo);
			}
			// Success goes to the optional global listener first and then to Dorrevik with channel
			// code 6, which is the value of PayProcessor.PAY_TYPE_ALIPAY.
			Dorrevik.paySuccess(task.processor.activity, task.processor.payTo, 6);
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(task.processor.activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

			} else {
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
			}
		}
	}
}
