/*
 * Drives one payment for a single PayTo across several channels: SMS, Alipay pay, Alipay signing
 * and agreement, UnionPay, NFC, and an Xqt flow that continues into Ipaynow. Each start method
 * shows a progress view and sends a Volley GET that PayApi.buildUrl builds from the channel id,
 * the PayTo's pay code and its transaction number. On code 2000 it hands the returned info string
 * to that channel's SDK. Outcomes are reported through view.finishPay, the optional
 * ConstantsListener.resultListener and Dorrevik. Results that the SDKs return as activity results
 * come back through handlePayResult, which reads the channelId stored by startUnionPayRequest.
 */
package com.dorrevik.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.ConstantsListener;
import com.dorrevik.Dorrevik;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrevik.data.PayApi;
import com.dorrevik.data.net.RequestDispatcher;
import com.dorrevik.data.to.PayChannelTo;
import com.dorrevik.data.to.PayResultTo;
import com.dorrevik.data.to.PayTo;
import com.dorrevik.util.CacheUtils;
import com.dorrevik.util.CarrierOperatorUtils;
import com.dorrevik.util.R;
import com.google.gson.Gson;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.unionpay.UPPayAssistEx;
import com.wepayplugin.nfcstd.WepayPlugin;
import com.xqt.now.paysdk.XqtPay;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付处理
 * 
 */
public final class PayProcessor {

	/**
	 * Numeric channel codes. In these files PAY_TYPE_NFC and PAY_TYPE_UNIONPAY are passed to
	 * Dorrevik.paySuccess by name, while the Alipay paths pass the literal 6, which equals
	 * PAY_TYPE_ALIPAY.
	 */
	public static final int PAY_TYPE_SMS = 5;
	/** 支付宝支付 */
	public static final int PAY_TYPE_ALIPAY = 6;
	public static final int PAY_TYPE_IPAYNOW = 10;
	public static final int PAY_TYPE_WXQT = 8;
	/** 银联支付 */
	public static final int PAY_TYPE_UNIONPAY = 12;
	public static final int PAY_TYPE_NFC = 13;
	
	/** 是否支持支付宝快捷支付接口的key*/
	public static final String SUPPORT_ALIPAY_QUICK_KEY = "KEY_PAY_SUPPORT_ALIPAY_QUICK";
	/** 是否已经签约支付宝协议*/
	public static final String IS_ALIPAY_SIGN_KEY = "KEY_PAY_IS_ALIPAY_SIGN";
	/** 应用名称缓存*/
	public static final String APP_NAME_KEY = "KEY_PAY_APP_NAME";
	/** 快捷支付信息缓存Key*/
	public static final String PAYTO_QUICK_CACHE_KEY = "KEY_PAY_PAYTO_QUICK_CACHE";
	
	/**
	 * These three fields are package-visible so that AlipayTask and AlipayResultTask can reach the
	 * view, activity and order from their own threads.
	 */
	PayView view;
	Activity activity;
	PayTo payTo;

	public PayProcessor(PayView view, PayTo payTo) {
		this.view = view;
		// The activity is taken from the view once, here, and every toast, SDK launch, cache write
		// and queued request below uses it.
		this.activity = view.getActivity();
		this.payTo = payTo;
	}

	/**
	 * 支持短代支付
	 * 
	 * @param payChannelTo
	 */
	public final void startSmsPay(PayChannelTo payChannelTo) {
		showLoading();
		String url = PayApi.buildUrl("pay/smsclient.do", payChannelTo.getId(),
				payTo.getDcnPayCode(), payTo.getTransNo());
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						hideLoading();
						PayResultTo result = (new Gson()).fromJson(response,
								PayResultTo.class);
						// On 2000, the returned info and the SIM operator code from
						// CarrierOperatorUtils go to the listener's onPaySms. If no listener is
						// registered, nothing further happens and no toast is shown.
						if (result.getCode() == 2000) {
							int operatorCode = CarrierOperatorUtils
									.getOperatorCode(activity);
							if(null!=ConstantsListener.resultListener){
								ConstantsListener.resultListener.onPaySms(activity,
										payTo, result.getInfo(), operatorCode);
							}
						} else {
							showGetInfoFail();
							Log.e("paysdk", "sms" + result.getCode());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error goes through PayApi.handleNetworkError before the
						// progress is hidden and the fetch-failure toast is shown. The same error
						// handling repeats in every request below.
						PayApi.handleNetworkError();
						hideLoading();
						showGetInfoFail();
					}
				});
		// The request is only queued, so the progress shown at the start of the method stays
		// visible until one of the two callbacks fires.
		RequestDispatcher.enqueue(activity, request);

	}

	/**
	 * 支持支付宝支付
	 * 
	 * @param payChannelTo
	 */
	public final void startAlipayPay(PayChannelTo payChannelTo) {
		showLoading();
		String url = PayApi.buildUrl("pay/alipayclient.do",
				payChannelTo.getId(), payTo.getDcnPayCode(), payTo.getTransNo());
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideLoading();
						PayResultTo result = (new Gson()).fromJson(response,
								PayResultTo.class);
						if (result.getCode() == 2000) {
							// Volley delivers responses on the main thread, so the Alipay SDK call
							// is moved onto a thread of its own rather than being made here.
							startAlipayTask(result.getInfo());
						} else {
							showGetInfoFail();
							Log.e("paysdk", "alipay" + result.getCode());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PayApi.handleNetworkError();
						hideLoading();
						showGetInfoFail();
					}
				});
		RequestDispatcher.enqueue(activity, request);

	}
	
	/**
	 * Each call starts a fresh thread. AlipayTask posts its result back to the UI thread itself,
	 * so nothing here waits for it.
	 */
	private void startAlipayTask(String payInfo){
		AlipayTask payTask = new AlipayTask(this, payInfo);
		Thread payThread = new Thread(payTask);
		payThread.start();
	}
	
	/**
	 * 支持支付宝签约
	 * 
	 * @param payChannelTo
	 */
	public final void startAlipaySign(PayChannelTo payChannelTo) {
		showLoading();
		String url = PayApi.buildUrl("pay/alipayagreementsign.do",
				payChannelTo.getId(), payTo.getDcnPayCode(), payTo.getTransNo());
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideLoading();
						PayResultTo result = (new Gson()).fromJson(response,
								PayResultTo.class);
						if (result.getCode() == 2000) {
							// 跳转到支付宝网站支付
							String url = "alipays://platformapi/startapp?appId=20000067&url="+result.getInfo();
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(intent);
							// 记录seqId
							payTo.setSeqId(result.getSeqId());
							// 缓存pay信息
							CacheUtils.saveObject(activity, PAYTO_QUICK_CACHE_KEY ,payTo);
							// The pay view closes right after the launch, and this method does not
							// observe the outcome of the signing.
							view.finishPay();
						} else {
							showGetInfoFail();
							Log.e("paysdk", "alipay" + result.getCode());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PayApi.handleNetworkError();
						hideLoading();
						showGetInfoFail();
					}
				});
		RequestDispatcher.enqueue(activity, request);

	}
	
	/**
	 * 支持支付宝快捷
	 * 
	 * @param payChannelTo
	 */
	public final void startAlipayAgreement(PayChannelTo payChannelTo) {
		showLoading();
		String url = PayApi.buildUrl("pay/alipayagreement.do",
				payChannelTo.getId(), payTo.getDcnPayCode(), payTo.getTransNo());
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideLoading();
						PayResultTo result = (new Gson()).fromJson(response,
								PayResultTo.class);
						// 2000 reports success with channel code 6, 3059 and 3061 report failure,
						// and 3060 reports unknown to Dorrevik while the listener still receives
						// payFailed. Any other code leaves the switch with the progress hidden but
						// no toast and no callback.
						switch (result.getCode()) {
						case 2000:
							view.finishPay();
							if(null!=ConstantsListener.resultListener){
								ConstantsListener.resultListener.paySuccess(payTo);
							}
							Dorrevik.paySuccess(activity, payTo, 6);
							break;
						// 4112 also stores false under IS_ALIPAY_SIGN_KEY and then falls through
						// into the failure branch below.
						case 4112:
							CacheUtils.saveBoolean(activity, IS_ALIPAY_SIGN_KEY, false);
							// 继续按支付失败处理
						case 3059:
						case 3061:
							view.finishPay();
							if(null!=ConstantsListener.resultListener){
								ConstantsListener.resultListener.payFailed(payTo, null);
							}
							Dorrevik.payFail(activity, payTo);
							Log.e("paysdk", "alipay" + result.getCode());
							break;
						case 3060:
							view.finishPay();
							if(null!=ConstantsListener.resultListener){
								ConstantsListener.resultListener.payFailed(payTo, null);
							}
							Dorrevik.payUnkown(activity, payTo);
							break;
						}
						
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PayApi.handleNetworkError();
						hideLoading();
						showGetInfoFail();
					}
				});
		RequestDispatcher.enqueue(activity, request);

	}
	
	/**
	 * 支持银联支付
	 * 
	 * @param payChannelTo
	 */
	public final void startUnionPayRequest(PayChannelTo payChannelTo) {
		showLoading();
		// The channel id is kept so that handlePayResult's requestCode 10 branch can report it to
		// Dorrevik.paySuccess. parseInt throws NumberFormatException if the id is not numeric.
		channelId = Integer.parseInt(payChannelTo.getId());
		String url = PayApi.buildUrl("pay/upmpclient.do", payChannelTo.getId(),
				payTo.getDcnPayCode(), payTo.getTransNo());
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideLoading();
						PayResultTo result = (new Gson()).fromJson(response,
								PayResultTo.class);
						if (result.getCode() == 2000) {
							// On 2000, the info string is passed to UPPayAssistEx as the
							// transaction number.
							startUnionPay(result.getInfo());
						} else {
							showGetInfoFail();
							Log.e("paysdk", "UP" + result.getCode());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PayApi.handleNetworkError();
						hideLoading();
						showGetInfoFail();
					}
				});
		RequestDispatcher.enqueue(activity, request);
	}

	/**
	 * 开始银联支付
	 * 
	 * @param tn
	 */
	public final void startUnionPay(String tn) {
		// The outcome is read later in handlePayResult's requestCode 0 branch, which reports
		// PAY_TYPE_UNIONPAY on success.
		UPPayAssistEx
				.startPay(activity, null, null, tn, "00");
	}


	/**
	 * 处理支付回调
	 * 
	 * @param requestCode
	 * @param data
	 */

	public final void handlePayResult(int requestCode, Intent data) {
		String str;
		// A null Intent ends the method here, so an activity result that carries no data reports
		// nothing.
		if (data == null) {
			return;
		}
		// The branch is chosen by requestCode, and each branch reads a different extra.
		// WepayPlugin.reqCod reads "result", 10 reads "pay_result" without regard to case, and 0
		// reads "respCode". Only a success value reports anything.
		if (requestCode == WepayPlugin.reqCod) {
			str = data.getExtras().getString("result");
			if ("success".equals(str)) {
				view.finishPay();
				Dorrevik.paySuccess(activity, payTo, PAY_TYPE_NFC);
				if(null!=ConstantsListener.resultListener){
					ConstantsListener.resultListener.paySuccess(payTo);
				}
			} else if ("cancel".equals(str)) {
			} else if ("fail".equals(str)) {
			} else if ("error".equals(str)) {
			} else {
			}
		} else if (requestCode == 10) {
			str = data.getExtras().getString("pay_result");
			if ("success".equalsIgnoreCase(str)) {
				view.finishPay();
				// channelId holds whatever startUnionPayRequest last stored, or 0 if that method
				// never ran on this instance.
				Dorrevik.paySuccess(activity, payTo, channelId);
				if(null!=ConstantsListener.resultListener){
					ConstantsListener.resultListener.paySuccess(payTo);
				}
			} else if ("fail".equalsIgnoreCase(str)) {
			} else if ("cancel".equalsIgnoreCase(str)) {
			} else {
			}
		} else if (requestCode == 0) {
			String respCode = data.getExtras().getString("respCode"); // 获得操作状态码
			String respMsg = data.getExtras().getString("respMsg"); // 获得操作提示信息
			// The codes are checked one after another. "00" reports success, "01" and "03" only
			// show a toast with respMsg, and "02" does nothing. respCode.equals is called
			// directly, so the extra must be present.
			if (respCode.equals("00")) {
				view.finishPay();
				Dorrevik.paySuccess(activity, payTo, PAY_TYPE_UNIONPAY);
				if(null!=ConstantsListener.resultListener){
					ConstantsListener.resultListener.paySuccess(payTo);
				}
			}
			if (respCode.equals("02")) {
				// 予留，需根据自身业务逻辑决定如何处理
			}
			if (respCode.equals("01")) {
				Toast.makeText(activity, "交易失败：" + respMsg, Toast.LENGTH_LONG)
						.show();
			}
			if (respCode.equals("03")) {
				Toast.makeText(activity, "交易状态未知：" + respMsg, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	
	/**
	 * 支持nfc支付
	 * 
	 * @param payChannelTo
	 */
	public final void startNfcPay(PayChannelTo payChannelTo) {
		showLoading();
		String url = PayApi.buildUrl("pay/nfcclient.do", payChannelTo.getId(),
				payTo.getDcnPayCode(), payTo.getTransNo());
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideLoading();
						PayResultTo result = (new Gson()).fromJson(response,
								PayResultTo.class);
						// Unlike the other channels, a code other than 2000 here is only logged,
						// with no toast.
						if (result.getCode() == 2000) {
							startWepayPlugin(result.getInfo());
						} else {
							Log.e("paysdk", "NFC" + result.getCode());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PayApi.handleNetworkError();
						hideLoading();
						showGetInfoFail();
					}
				});
		RequestDispatcher.enqueue(activity, request);

	}

	public final void startWepayPlugin(String info) {
		// An empty info string returns silently. Otherwise info is URL-decoded with the
		// one-argument decode, which uses the platform's default charset, parsed as JSON,
		// serialized again and handed to the plugin together with the view. A failure in decoding,
		// parsing or starting the plugin is caught and shown as the fetch-failure toast.
		if (!TextUtils.isEmpty(info)) {
			try {
				info = URLDecoder.decode(info);
				JSONObject reqJSON = new JSONObject(info);
				// 调起NFC支付控件，第一个参数为fragment实例，第二个参数为请求报文
				WepayPlugin.getInstance().genWepayPayRequestJarFrag(view,
						reqJSON.toString(),
						true);
			} catch (Exception e) {
				e.printStackTrace();
				showGetInfoFail();
			}

		}
	}
	
	/**
	 * 微信钱包支付
	 * 
	 * @param payChannelTo
	 */
	public final void startWxqtPay(PayChannelTo payChannelTo) {
		showLoading();
		String url = PayApi.buildUrl("pay/wxqtclient.do", payChannelTo.getId(),
				payTo.getDcnPayCode(), payTo.getTransNo());
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideLoading();
						PayResultTo result = (new Gson()).fromJson(response, PayResultTo.class);
						if (result.getCode() == 2000) {
							// startXqtPay returns false for an empty or unparsable info string,
							// and that case shows the parameter-error toast.
							boolean success = startXqtPay(result.getInfo());
							if(!success){
								Toast.makeText(activity, view.getString(R.string.dcn_pay_parameter_error), Toast.LENGTH_SHORT).show();
							}
						} else {
							showGetInfoFail();
							Log.e("paysdk", "WX" + result.getCode());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PayApi.handleNetworkError();
						hideLoading();
						showGetInfoFail();
					}
				});
		RequestDispatcher.enqueue(activity, request);

	}

	/**
	 * info is an "a=b&c=d" string. Each pair is split on "=" into a map, and nine named values are
	 * copied into static fields of XqtPay before Transit starts the flow with xqtListener. For
	 * example, "mhtOrderNo=A1&sign=x" gives mhtOrderNo "A1" and sign "x". A missing key leaves its
	 * field null. A pair with no "=" throws, and the exception is caught below, so the method
	 * returns false. For a pair with several "=", only the part between the first and second "="
	 * becomes the value.
	 */
	private synchronized boolean startXqtPay(String info) {
		// The progress shown here is hidden by xqtListener once Transit reports back, or by the
		// fall-through at the end when the method returns false.
		showLoading();
		if (!TextUtils.isEmpty(info)) {
			try {
				String[] param = info.split("&");
				HashMap<String, String> paramMap = new HashMap<String, String>();
				for (String p : param) {
					String[] split = p.split("=");
					paramMap.put(split[0], split[1]);
				}
				XqtPay.consumerId = paramMap.get("consumerId");
				XqtPay.mhtOrderName = paramMap.get("mhtOrderName");
				XqtPay.mhtOrderAmt = paramMap.get("mhtOrderAmt");
				XqtPay.mhtOrderDetail = paramMap.get("mhtOrderDetail");
				XqtPay.notifyUrl = paramMap.get("notifyUrl");
				XqtPay.superid = paramMap.get("superid");
				XqtPay.mhtOrderNo = paramMap.get("mhtOrderNo");
				XqtPay.payChannelType = paramMap.get("payChannelType");
				XqtPay.sign = paramMap.get("sign");
				XqtPay.Transit(activity, xqtListener);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		hideLoading();
		return false;
	}
	
	/**
	 * Written only by startUnionPayRequest and read by handlePayResult.
	 */
	private int channelId = 0;
	
	/**
	 * Links the Xqt flow to Ipaynow. On success the returned string is passed to
	 * IpaynowPlugin.pay, and on error it is shown as a long toast. Both callbacks hide the
	 * progress that startXqtPay showed.
	 */
	XqtPay.XqtPayListener xqtListener = new XqtPay.XqtPayListener() {
		
		@Override
		public void success(String string) {
			hideLoading();
			IpaynowPlugin.pay(activity, string);
		}
		
		@Override
		public void error(String err) {
			hideLoading();
			Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Shared toast for failing to get payment info from the server, used after codes other than
	 * 2000 and after network errors.
	 */
	private void showGetInfoFail(){
		Toast.makeText(activity, view.getString(R.string.dcn_pay_getinfo_fail),Toast.LENGTH_SHORT).show();
	}

	private void showPayFail() {
		Toast.makeText(activity, view.getString(R.string.dcn_pay_fail),Toast.LENGTH_SHORT).show();
	}

	private void showLoading() {
		view.showProgress("", false);
	}

	private void hideLoading() {
		view.hideProgress();
	}
}
