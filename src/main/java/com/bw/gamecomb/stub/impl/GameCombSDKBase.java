/*
 * Base for channel SDK implementations. It holds the game and channel ids read from
 * SdkConfig.args_json, runs the shared init, builds logo lists and order numbers, and drives
 * payment confirmation. init loads the config and prepares resources and SdkConfig2, then hands
 * off to the subclass's doInit. startPayment checks that SdkConfig2 has an app key and app id
 * before calling doStartPayment, which subclasses override. After a payment, startConfirm asks the
 * server to confirm it; if that neither succeeds nor returns 34, the pay info is appended to the
 * "confirm" file and an upload is tried, and the file stays until an upload returns 0.
 */
package com.bw.gamecomb.stub.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bw.gamecomb.lite.SdkConfig2;
import com.bw.gamecomb.lite.model.UserPayInfo;
import com.bw.gamecomb.lite.request.PaymentRequest;
import com.bw.gamecomb.lite.task.BwConfirmTask;
import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.lite.task.BwSendResultTask;
import com.bw.gamecomb.lite.util.BwR;
import com.bw.gamecomb.lite.util.BwRHelper;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.lite.util.FileStorage;
import com.bw.gamecomb.lite.util.Logger;
import com.bw.gamecomb.lite.util.BigIntRadixCodec;
import com.bw.gamecomb.stub.Constants;
import com.bw.gamecomb.stub.GameCombSDK;
import com.bw.gamecomb.stub.LogoBitmap;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameCombSDKBase extends GameCombSDK {
	private int retryCount = 0;
	protected String gcUserId, gcUserName;
	protected String channelUserId, channelUserName;
	protected String gid, cid;
	// Screen orientation
	protected int orientation = Configuration.ORIENTATION_LANDSCAPE;
	private boolean testMode = false;
	private Display display = null;
	// extra args
	private final Hashtable<String, String> extraArgs = new Hashtable<String, String>();

	/**
	 * Parsed logo entries from the last getLogos call, cleared and refilled each time.
	 */
	private final Vector<LogoBitmap> logoBitmaps = new Vector<LogoBitmap>();

	protected abstract void doInit(Activity activity, String gid, String cid,
			int orientation, boolean testMode, Map<String, String> extraArgs,
			com.bw.gamecomb.stub.Callback callback);

	// 默认不支持支付，由子类重载
	protected void doStartPayment(Activity context,
			int payMoney, String productName, String orderId,
			String extraData, int payMethod,
			com.bw.gamecomb.stub.Callback callbackResult) {
		// Default for channels without payment: reports code 32 with null message and data.
		notifyFinished(
				callbackResult,
				32,
				null, null);
	}

	/**
	 * 获取渠道类型
	 * 
	 * @return
	 */
	protected String getChannelType() {
		return null;
	}
	
	/**
	 * 获取渠道编号
	 * 
	 * @return
	 */
	@Override
	public String getChannelId() {
		return this.cid;
	}
	
	/** 获取语言 */
	public String getLang() {
		return SdkConfig2.getInstance().getLanguage();
	}
	
	public boolean isTestMode() {
		return SdkConfig2.getInstance().isDebug();
	}
	
	public int getServerId() {
		return SdkConfig2.getInstance().getStatus();
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * 生成"订单号"
	 * 
	 * @return
	 */
	protected final String getSingleOrder() {
		// The order number is "1" plus the device id in base 62 padded to 9 chars, then cid padded
		// to 4 digits joined with a 6-digit random number, in base 62 padded to 6. For cid "1174"
		// and random 42 the second part parses "1174000042"; any 10-digit value fits in 6 base-62
		// chars because 62^6 exceeds 10^10. A non-numeric device id or cid makes new BigInteger
		// throw NumberFormatException.
		loadArgs();
		String imei = SDKHelper.getTheImei(SDKHelper.getUDID());
		// Math.random() * 1E06 truncates to 0..999999, which is then padded to exactly six digits.
		String rnd = CompleteDigit(String.valueOf((int) (Math.random() * 1E06)), 6);
		imei = "1"
				+ CompleteDigit(
						BigIntRadixCodec.toRadixString(new BigInteger(imei), 62),
						9);

		String singleOrder = imei
				+ CompleteDigit(
						BigIntRadixCodec.toRadixString(new BigInteger(
								CompleteDigit("" + cid, 4) + rnd), 62), 6);

		Logger.info("getSingleOrder = " + singleOrder);
		return singleOrder;
	}

	protected final String CompleteDigit(String prestr, int strLength) {
		// Left-pads with zeros and never truncates: ("42", 6) gives "000042", while "1234567"
		// stays seven chars.
		if (prestr.length() < strLength) {
			int padLength = strLength - prestr.length();
			String zeros = "";
			for (int i = 0; i < padLength; i++) {
				zeros += "0";
			}
			prestr = zeros + prestr;
		}
		return prestr;
	}

	@Override
	public final void init(Activity activity, String gid, int orientation,
			com.bw.gamecomb.stub.Callback callback) {
		Log.i("GCSDK", "start init");
		this.orientation = orientation;
		loadArgs();
		// Config values win here. loadArgs sets gid from args_json when the key is present, so the
		// gid argument is used only when this.gid is still null.
		if (this.gid == null) {
			this.gid = gid;
		}
		
		// displays need
		try {
			// Failures while loading resources or the display are logged and ignored, so init
			// still goes on.
			BwRHelper.init(activity, BwR.class);
			WindowManager windowManager = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				this.display = windowManager.getDefaultDisplay();
			}
		} catch (Exception e) {
			Log.w("GCSDK", "Error occurred while fetch Display.", e);
		}
		
		try {
			// init2 runs before doInit. An exception from either is reported to the callback as
			// STATUS_UNKNOWN_ERROR with an empty message instead of being thrown.
			SdkConfig2.getInstance().init2(activity, this.gid, cid, testMode);
			doInit(activity, this.gid, cid, orientation, testMode, extraArgs, callback);
		} catch (Exception e) {
			Log.w("GCSDK", "Error occurred while perform INIT.", e);
			notifyFinished(callback, Constants.STATUS_UNKNOWN_ERROR, "", null);
		}

		Log.i("GCSDK", "init finish");
	}

	@Override
	protected List<LogoBitmap> getLogos(Activity activity) {
		Log.i("GCSDK", "start getLogos");
		try {
			JSONObject jobj;
			// If parsing fails here, before the clear, logoBitmaps keeps the previous call's
			// entries and those are returned.
			jobj = new JSONObject(SdkConfig.args_json);
			logoBitmaps.clear();
			if (jobj.has("logos")) {
				JSONArray logos = jobj.getJSONArray("logos");
				for (int i = 0; i < logos.length(); i++) {
					JSONObject obj = logos.getJSONObject(i);
					String name = obj.getString("name");
					int sec = obj.getInt("sec");
					logoBitmaps.add(new LogoBitmap(name, sec));

				}

			} else {
				// Returns null only when the key is absent; an empty array gives an empty list.
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Orientation comes from the current display size, not the orientation field; a square
		// screen counts as portrait.
		int origin = dm.widthPixels > dm.heightPixels ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;

		String orientationName = origin == Configuration.ORIENTATION_LANDSCAPE ? "land"
				: "port";
		Log.i("GCSDK", "Screen orientation: " + orientationName);
		Vector<LogoBitmap> calcuLogoBitmaps = new Vector<LogoBitmap>();
		// Copies each entry, so the stored list keeps the unsuffixed names for the next call.
		for (LogoBitmap l : logoBitmaps) {
			LogoBitmap logo = new LogoBitmap();
			logo.showSeconds = l.showSeconds;
			logo.LogoName = resolveLogoName(l.LogoName, orientationName);
			Log.i("GCSDK", "getLogos: " + logo.LogoName);
			calcuLogoBitmaps.add(logo);
		}
		return calcuLogoBitmaps;
	}

	/** Save confirm data locally so it can be sent later */
	private void saveConfirm(UserPayInfo payInfo) {
		// Appends this payment to the JSON array kept in the "confirm" file, so unsent
		// confirmations pile up until an upload returns 0 and deletes the file. If the file holds
		// something that is not a JSON array, the JSONException skips the write and this record is
		// not saved.
		String readData = FileStorage.readData("confirm");
		JSONArray dataArr = null;
		JSONObject newObj = null;
		try {
			newObj = payInfo.toJSONString();
			if(!readData.isEmpty()){
				dataArr = new JSONArray(readData);
			}else{
				dataArr = new JSONArray();
			}
			dataArr.put(newObj);    // 将存放的JSONObject转换成Jsonarray类型，准备存入文件
			FileStorage.writeData(dataArr.toString(), "confirm");
			Log.i("GCSDK","confirm save ok !");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String resolveLogoName(String logoName, String orientation) {
		int lastDotIndex = logoName.lastIndexOf(".");
		// Uses the last dot and requires it after the first char. "a.b.png" with "land" becomes
		// "a.b-land.png" if that asset exists, while "logo" or ".png" come back unchanged.
		if (lastDotIndex > 0) {
			String orLogoName = logoName.substring(0, lastDotIndex)
					+ "-"
					+ orientation
					+ "."
					+ logoName.substring(lastDotIndex + 1);
			if (hasAsset(orLogoName)) {
				logoName = orLogoName;
			}
		}
		return logoName;
	}

	private boolean hasAsset(String path) {
		try {
			// Looks the asset up as a class-path resource under /assets/; any exception counts as
			// absent.
			return getClass().getResource("/assets/" + path) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** Login reports success immediately */
	@Override
	public void startLogin(Activity activity, com.bw.gamecomb.stub.Callback callback) {
		 // Unlike notifyFinished there is no null check, so the callback must be non-null.
		 callback.onFinished(0, "", "");
	}


	/**
	 * 加载参数
	 */
	private void loadArgs() {
		// Re-parses args_json on every call and overwrites only the fields whose keys are present.
		// A parse error leaves all three fields as they were.
		try {

			JSONObject jobj = new JSONObject(SdkConfig.args_json);
			if (jobj.has("gid"))
				gid = jobj.getString("gid");
			if (jobj.has("cid"))
				cid = jobj.getString("cid");
			if (jobj.has("testMode"))
				testMode = jobj.getBoolean("testMode");
		} catch (JSONException e) {
		}
	}

	protected final boolean isInited(com.bw.gamecomb.stub.Callback callback) {
		boolean isInited = true;
		// Reports STATUS_INIT_REQUIRED to a non-null callback when either SdkConfig2 value is
		// null.
		if (SdkConfig2.getInstance().getAppKey() == null	|| SdkConfig2.getInstance().getAppId() == null) {
			isInited = false;
			if (callback != null) {
				callback.onFinished(Constants.STATUS_INIT_REQUIRED, null, null);
			}
		}
		return isInited;
	}

	protected final void performGcPayment(Activity activity, String payType,
			int payMoney, String productName, String gameServer,
			String extraData, Map<String, String> payInfo,
			BwPayTask.PayTaskListener payTaskListener) {

		loadArgs();

		Logger.info("gid  --->  " + gid + "   cid ---->  " + cid);
		PaymentRequest request = new PaymentRequest();
		request.rechargeAmount = payMoney; // 支付对象的总金额
		request.product = productName; // "描述"
		request.extra = extraData; // 用户数据
		request.gameServerZone = gameServer; // 游戏服务器id
		// The order id joins gid, cid and the current millis, e.g. "245" + "1174" + "1000" gives
		// "24511741000".
		request.orderId = gid + cid + String.valueOf(System.currentTimeMillis()); // 计费点计费指令序号
		request.payInfo = payInfo;
		// The consumed amount always equals the recharge amount here.
		request.consumeAmount = payMoney;

		BwPayTask task = new BwPayTask(activity, payType, request, payTaskListener);
		// gid and cid go to the task as execution arguments, separate from the request.
		task.execute(gid, cid);

	}

	protected final void notifyFinished(com.bw.gamecomb.stub.Callback callback,
			int retCode, String message, String data) {
		if (callback != null) {
			callback.onFinished(retCode, message, data);
		}
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate(Activity act) {
	}

	@Override
	public void onDestory(Activity act) {
	}

	@Override
	public void onNewIntent(Activity act, Intent intent) {
	}

	@Override
	public void onPause(Activity act) {
	}

	@Override
	public void onRestart(Activity act) {
	}

	@Override
	public void onResume(Activity act) {
	}

	@Override
	public void onStart(Activity act) {
	}

	@Override
	public void onStop(Activity act) {
	}

	/**
	 * Arguments of the latest startConfirm call, kept so confirmHandler can repeat it; each call
	 * overwrites them.
	 */
	private Activity confirmActivity;
	private UserPayInfo confirmPayInfo;
	private String confirmData;
	private com.bw.gamecomb.stub.Callback confirmCallback;
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object. Each dispatched message logs the time and reruns startConfirm with
	 * the saved arguments.
	 */
	Handler confirmHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 E ");
			Date date = new Date();
			Logger.info("confirm time --->  " + f.format(date));
			startConfirm(confirmActivity, confirmPayInfo, confirmData, confirmCallback);
		}
	};

	/** Start confirming a payment with the server */
	protected void startConfirm(final Activity activity,final UserPayInfo userPayInfo,final String data,final com.bw.gamecomb.stub.Callback callback) {
		
		confirmActivity = activity;
		confirmPayInfo = userPayInfo;
		confirmData = data;
		confirmCallback = callback;

		new BwConfirmTask(activity, userPayInfo, new BwConfirmTask.ConfirmTaskListener() {

			@Override
			public void onFinished(int retCode, String message) {
								
				// 0 passes through as success and 34 is reported as 32. Any other code saves the
				// pay info, tries to upload the "confirm" file and still reports 0, leaving the
				// record for later uploads if this one fails. The callback must be non-null.
				if (retCode == 0) {
					Log.i("GCSDK","cofirm ok !");
					callback.onFinished(0, message, data);

				} else if (34 == retCode) {
					callback.onFinished(32, message, data);
					Log.i("GCSDK","cofirm fail !");
				}else{
					saveConfirm(userPayInfo);
					startSendResult(activity, "confirm");
					callback.onFinished(0, message, data);
				}
			}

		}).execute();

	}

	protected void startSendResult(Context context,final String fileName){
		// Reads the whole named file and deletes it only on code 0. Otherwise the file stays for
		// the network listener in GamecombApplication, which uploads "confirm" when the network
		// comes up.
		String datas = FileStorage.readData(fileName);
		BwSendResultTask  task = new BwSendResultTask(context, datas,new BwSendResultTask.SendResultTaskListener() {
			
			@Override
			public void onFinished(int code, String msg) {
				Log.i("GCSDK", "sendResult : --->  status "+code+"  msg  "+msg);
				if(code == 0) {
					FileStorage.deleteData(fileName);
				}
			}
		});
		task.execute();
	}
	
	@Override
	public void startPayment(Activity activity, int payMoney, String productName, String orderId, String extraData,int payMethod, com.bw.gamecomb.stub.Callback callbackResult) {
		Log.i("GCSDK","start startPayment with payType");
		// doStartPayment runs only when isInited passes; otherwise the callback has already
		// received STATUS_INIT_REQUIRED.
		if (isInited(callbackResult))
			doStartPayment(activity, payMoney, productName, orderId, extraData, payMethod, callbackResult);
	}
}
