/*
 * Enforces daily and monthly spending caps per device and per charge point before a purchase, and
 * records spending after it. needLimit loads the saved records, asking BwInitTask for them when
 * the local copy is empty and a network is up. needLimits then tests the device month cap, device
 * day cap, carrier month cap and carrier day cap in that order and stops at the first one reached.
 * On a stop it shows a blocking dialog whose button reports EXCEED_BY_MONTH or EXCEED_BY_DAY;
 * otherwise it reports NO_EXCEED directly. addMoney adds to both records, writes them to storage
 * and hands the file name to BwSendUserLimitDataTask, relying on the static state that needLimits
 * loaded.
 */
package com.bw.gamecomb.lite.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Window;

import com.bw.gamecomb.lite.model.OperatorsLimit;
import com.bw.gamecomb.lite.model.UserLimitData;
import com.bw.gamecomb.lite.task.BwInitTask;
import com.bw.gamecomb.lite.task.BwSendUserLimitDataTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeLimit {


	/**
	 * 未超出限额或无设置限额
	 */
	public final static int NO_EXCEED = 0;
	/**
	 * 按天超出限额
	 */
	public final static int EXCEED_BY_DAY = 1;
	/**
	 * 按月超出限额
	 */
	public final static int EXCEED_BY_MONTH = 2;

	/**
	 * 设备标记
	 */
	public final static int DEVICE_LIMITDATA = 3;

	/**
	 * 运营商标记
	 */
	public final static int CARRIER_LIMITDATA = 4;

	/**
	 * Holds every record as JSON, keyed by charge point plus subscriber id and by KEY_DEVICE.
	 */
	private final static String LIMIT_FILENAME = "bwlimitdata";
	private final static String LIMIT_MONTH = "month_limit";
	private final static String LIMIT_DAY = "day_limit";
	private final static String KEY_DEVICE="device_key";

	/**
	 * Null until needLimit runs; addMoney and needLimits both dereference it.
	 */
	private static UserLimitData limitdata;
	/**
	 * 跟运营商与计费点相关数据
	 */
	private static String monthSav = "", daySav = ""; // 初始化
	/**
	 * A total counts only while its date string still equals today's month or day.
	 */
	private static int monthdataSav = 0, daydataSav = 0; // 初始化

	/**
	 * 跟设备相关数据
	 */
	private static String monthSav_Device = "", daySav_Device = ""; // 初始化
	private static int monthdataSav_Device = 0, daydataSav_Device = 0; // 初始化

	/**
	 * 
	 * @param con
	 * @param payType
	 *            计费点
	 * @param amount
	 *            金额
	 */
	public static void addMoney(Context con, String payType, int amount) {

		Calendar cal = Calendar.getInstance();
		// The month key is the year followed by the unpadded month number, so month 3 appends "3"
		// and month 11 appends "11". The day key is the unpadded day of month. needLimits builds
		// both keys the same way, so they compare equal within one day.
		String month = "" + cal.get(Calendar.YEAR)
				+ (cal.get(Calendar.MONTH) + 1);
		String day = "" + cal.get(Calendar.DATE);

		// Both helpers add to the totals loaded by the most recent needLimits run, so that run
		// must have been for the same payType.
		addMoneyToCarrierLimitData(month, day, amount, payType);
		addMoneyToDeviceLimitData(month, day, amount, payType);
		try {
			FileStorage.writeData(limitdata.toJSONString(), LIMIT_FILENAME);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new BwSendUserLimitDataTask(con, LIMIT_FILENAME,
				new BwSendUserLimitDataTask.SendUserLimitDataTaskListener() {

					@Override
					public void onFinished(int code, String message) {
						System.out.println(String.format("code : %s  message: %s", code, message));
					}
				}).execute(new String[0]);

	}

	/**
	 * 添加金额到运营商与计费点数据
	 * 
	 * @param month
	 * @param day
	 */
	private static void addMoneyToCarrierLimitData(String month, String day,
			int amount, String payType) {
		JSONObject jsonSav = new JSONObject();
		String saveData = "";
		// Same month and day adds to both totals. Same month but a new day adds to the month total
		// and restarts the day total at amount. A new month restarts both. For example, month 30
		// and day 10 plus 5 are stored as "month:35" and "day:15".
		if (monthSav.equals(month)) {
			if (daySav.equals(day)) {
				try {
					jsonSav.put(LIMIT_MONTH, month + ":"
							+ String.valueOf(monthdataSav + amount));
					jsonSav.put(LIMIT_DAY, day + ":"
							+ String.valueOf(daydataSav + amount));
					saveData = jsonSav.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					jsonSav.put(LIMIT_MONTH, month + ":"
							+ String.valueOf(monthdataSav + amount));
					jsonSav.put(LIMIT_DAY, day + ":" + amount);
					saveData = jsonSav.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				jsonSav.put(LIMIT_MONTH, month + ":" + amount);
				jsonSav.put(LIMIT_DAY, day + ":" + amount);
				saveData = jsonSav.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Logger.info("addMoney saveData = " + saveData);
		// Keyed with getUUID, which rereads the IMSI, so a new SIM starts a separate record for
		// the same charge point.
		limitdata.setData(payType + SDKHelper.getUUID(), saveData);

	}

	/**
	 * 添加金额到设备
	 * 
	 * @param month
	 * @param day
	 */
	private static void addMoneyToDeviceLimitData(String month, String day,
			int amount, String payType) {
		String saveData = "";
		JSONObject jsonSav = new JSONObject();
		// Same rules as the carrier record, applied to the device totals. The result is stored
		// under KEY_DEVICE and shared by all charge points.
		if (monthSav_Device.equals(month)) {
			if (daySav_Device.equals(day)) {
				try {
					jsonSav.put(LIMIT_MONTH, month + ":"
							+ String.valueOf(monthdataSav_Device + amount));
					jsonSav.put(LIMIT_DAY, day + ":"
							+ String.valueOf(daydataSav_Device + amount));
					saveData = jsonSav.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					jsonSav.put(LIMIT_MONTH, month + ":"
							+ String.valueOf(monthdataSav_Device + amount));
					jsonSav.put(LIMIT_DAY, day + ":" + amount);
					saveData = jsonSav.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				jsonSav.put(LIMIT_MONTH, month + ":" + amount);
				jsonSav.put(LIMIT_DAY, day + ":" + amount);
				saveData = jsonSav.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Logger.info("addMoney saveDataDevice = " + saveData);
		limitdata.setData(KEY_DEVICE, saveData);

	}

	/**
	 * 获取支付存档数据
	 * 
	 * @param loadData
	 * @param mark
	 */
	private static boolean getLimitData(String loadData, int mark) {
		// 先清空上一次的存档月日，无存档或缺少月日时不沿用其它计费点的累计
		if (DEVICE_LIMITDATA == mark) {
			monthSav_Device = daySav_Device = "";
		} else {
			monthSav = daySav = "";
		}
		// Splits "month:total" and "day:total" into the matching fields. A missing key, or the
		// "{}" placeholder that needLimit may store, is only printed and leaves the dates empty,
		// so the checks treat the period as new. A value without ':' or with a non-numeric total
		// throws out of the method.
		if (!TextUtils.isEmpty(loadData)) {
			JSONObject jsonLoad;
			try {
				jsonLoad = new JSONObject(loadData);
				String Load_Month = jsonLoad.getString(LIMIT_MONTH);
				String Load_Day = jsonLoad.getString(LIMIT_DAY);
				String[] Month_Params = Load_Month.split(":");
				String[] Day_Params = Load_Day.split(":");

				if (DEVICE_LIMITDATA == mark) {
					monthSav_Device = Month_Params[0];
					monthdataSav_Device = Integer.valueOf(Month_Params[1]);
					daySav_Device = Day_Params[0];
					daydataSav_Device = Integer.valueOf(Day_Params[1]);
				} else {
					monthSav = Month_Params[0];
					monthdataSav = Integer.valueOf(Month_Params[1]);
					daySav = Day_Params[0];
					daydataSav = Integer.valueOf(Day_Params[1]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * 利用反射机制提取限额数据
	 * 
	 * @param olt
	 * @param tmp
	 * @param day_month_limit
	 */
	private static int getOperatorsLimit(OperatorsLimit olt, final String tmp,
			String day_month_limit) {
		// Builds the getter name from the charge point id: it is lowercased, its first letter is
		// upper-cased and the suffix is appended, so "ABC" with "Day" calls getAbcDay. A
		// reflection failure is printed and the limit stays 0, so any spending already recorded
		// for the current period counts as exceeded. An empty id throws from substring.
		String keyMethod = "";
		String payType = tmp.toLowerCase();
		payType = "get" + payType.substring(0, 1).toUpperCase()
				+ payType.substring(1, payType.length()) + day_month_limit;
		Logger.info("tmp = " + tmp.toLowerCase());
		Logger.info("ptype = ---->  " + payType);

		keyMethod = payType;
		Method method;
		String bak = "0";
		try {
			method = OperatorsLimit.class.getDeclaredMethod(keyMethod);
			method.setAccessible(true);
			bak = (String) method.invoke(olt);
			Logger.info("bak ---->   " + bak);
			method.setAccessible(false);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return Integer.parseInt(bak);
	}
	/**
	 * 计费点等限额数据
	 * 
	 * @param payType
	 */
	private static String getcarrierLoadData(String payType) {
		// Looks first under payType plus the subscriber id, then under payType alone, which is the
		// key the placeholder from needLimit uses. Returns "" when neither key holds data.
		String loadData = limitdata.getData(payType + SDKHelper.getUUID());

		// 计费点等数据无存档
		if (TextUtils.isEmpty(loadData)) {
			loadData = limitdata.getData(payType);
			Logger.info("loadData ----> " + loadData);
			if (TextUtils.isEmpty(loadData)) {
				loadData = "";
			}
		}
		return loadData;
	}
	/**
	 * 是否已经超过当日的限额
	 * @param month
	 * @param day
	 * @param payType
	 * @param mark
	 * @param olt
	 */
	private static boolean isExceedByDay(String month, String day, String payType,int mark,OperatorsLimit olt){
		boolean DayFlag = true;
		// Exceeded only when the saved month and day both equal today and the day total has
		// reached the limit; with a limit of 50, a total of 50 is exceeded and 49 is not.
		if (DEVICE_LIMITDATA == mark) {
			if (!monthSav_Device.equals(month) || !daySav_Device.equals(day)
					|| daydataSav_Device < Integer.parseInt(olt.getDeviceDay()))
				DayFlag = false;
		} else {
			if (!monthSav.equals(month) || !daySav.equals(day)
					|| daydataSav < getOperatorsLimit(olt, payType, "Day"))
				DayFlag = false;
		}
		return DayFlag;
	}
	/**
	 * 是否已经超过当月的限额
	 * @param month
	 * @param payType
	 * @param mark
	 * @param olt
	 */
	private static boolean isExceedByMonth(String month, String payType,int mark,OperatorsLimit olt){
		boolean MonthFlag = true;
		// A total saved in an earlier month never counts as exceeded.
		if (DEVICE_LIMITDATA == mark) {
			if (!monthSav_Device.equals(month)
					|| monthdataSav_Device < Integer.parseInt(olt.getDeviceMonth()))
				MonthFlag = false;
		} else {
			if (!monthSav.equals(month)
					|| monthdataSav < getOperatorsLimit(olt, payType, "Month"))
				MonthFlag = false;

		}
		return MonthFlag;
	}
	/**
	 * 判断是否需要限制消费
	 * @param con
	 * @param payType
	 * @param olt
	 * @param listener
	 */
	public static void needLimit(final Context con, final String payType,
			final OperatorsLimit olt, final LimitListener listener) {
		// Rereads storage on every call. In the task branch the listener is called later from the
		// task callback, after needLimit has returned. A failed or empty reply is replaced by
		// placeholders for the device and this charge point, which parse as a new period.
		limitdata = new UserLimitData(FileStorage.readData(LIMIT_FILENAME));
		if (limitdata.isEmpty() && SDKHelper.isNetworkAvailable(con)) {
			new BwInitTask(con, new BwInitTask.InitTaskListener() {

				@Override
				public void onFinished(int code, String message,
						String respDataPriority, String respDataLimit,
						String respDataUserLimit) {
					if (code == 0 && respDataUserLimit != null) {
						Logger.info("respDataUserLimit ---->   "
								+ respDataUserLimit);
						limitdata = new UserLimitData(respDataUserLimit);
					} else {
						Map<String, String> userLimitData = new HashMap<String, String>();
						userLimitData.put(KEY_DEVICE, "{}");
						userLimitData.put(payType, "{}");
						limitdata = new UserLimitData(userLimitData.toString());
					}
					needLimits(con, olt, payType, listener);
				}
			}).execute(new String[] { "2" });
		} else {

			needLimits(con, olt, payType, listener);
		}

	}

	/**
	 * 判断金额是否已经超出限额
	 * 
	 * @param con
	 * @param olt
	 * @param payType
	 * @param listener
	 */
	public static void needLimits(final Context con,
			final OperatorsLimit olt, final String payType,
			final LimitListener listener) {

		Calendar cal = Calendar.getInstance();
		String month = "" + cal.get(Calendar.YEAR)
				+ (cal.get(Calendar.MONTH) + 1);
		String day = "" + cal.get(Calendar.DATE);
		
		// The carrier record is loaded only after both device checks pass. The month is checked
		// before the day, so when both caps are reached the month message is shown.
		getLimitData(limitdata.getData(KEY_DEVICE), DEVICE_LIMITDATA);
		if (isExceedByMonth(month, "", DEVICE_LIMITDATA, olt))// 设备的月限额
			showExceedDialog(con, EXCEED_BY_MONTH, DEVICE_LIMITDATA,
					listener);
		else {
			
			if (isExceedByDay(month, day, "", DEVICE_LIMITDATA,olt))  // 设备的日限额
				showExceedDialog(con, EXCEED_BY_DAY, DEVICE_LIMITDATA,
						listener);
			else {
				String loadData = getcarrierLoadData(payType);
				getLimitData(loadData, CARRIER_LIMITDATA);
				 
				 if (isExceedByMonth(month, payType, CARRIER_LIMITDATA, olt))// 运营商的月限额
						showExceedDialog(con, EXCEED_BY_MONTH, CARRIER_LIMITDATA,
								listener);
					else {
						if (isExceedByDay(month, day, payType, CARRIER_LIMITDATA,olt))  // 运营商的日限额
							showExceedDialog(con, EXCEED_BY_DAY, CARRIER_LIMITDATA,
									listener);
						else{
							listener.onFinish(TimeLimit.NO_EXCEED);
						}

					}
			}
		}
		 
	}

	/**
	 * 限额判断结果的回调
	 */
	public static interface LimitListener {
		/**
		 * needLimits passes only NO_EXCEED, EXCEED_BY_MONTH or EXCEED_BY_DAY here.
		 */
		public void onFinish(int code);
	}

	/**
	 * 显示对话框
	 * 
	 * @param code
	 * @param mark
	 * @param listener
	 */
	private static void showExceedDialog(Context con,final int code,final int mark,
			final LimitListener listener) {
		String EXCEED_MONTH_DEVICE = "1月之内，该设备累计消费的金额过高哦，为保护您的话费安全，请休息会吧!";
		String EXCEED_MONTH_CARRIER = "1月之内，您累计消费的金额过高哦，为保护您的话费安全，请休息会吧!";
		String EXCEED_DAY_DEVICE = " 过去的24小时之内，该设备累计消费的金额过高哦，为保护您的花费安全，请休息一会，稍后再试！";
		String EXCEED_DAY_CARRIER = "过去的24小时之内，您累计消费的金额过高哦，为保护您的花费安全，请休息一会，稍后再试！";
		String notify_text = "";
		// Any code other than EXCEED_BY_MONTH falls through to the day texts.
		if (EXCEED_BY_MONTH == code && mark == DEVICE_LIMITDATA) {
			notify_text = EXCEED_MONTH_DEVICE;
		}else if(EXCEED_BY_MONTH == code){
			notify_text = EXCEED_MONTH_CARRIER;
		}else if(EXCEED_BY_DAY == code && mark == DEVICE_LIMITDATA){
			notify_text = EXCEED_DAY_DEVICE;
		}else{
			notify_text = EXCEED_DAY_CARRIER;
		}
		
		
		// 创建AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		// 确定按钮
		builder.setCancelable(false).setMessage(notify_text)
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onFinish(code);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		// Requested before show, because window features must be set before the dialog's content
		// is created.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}
}
