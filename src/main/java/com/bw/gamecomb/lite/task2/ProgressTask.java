/*
 * Base for the SDK's background requests. It wraps a raw AsyncTask so a subclass implements only
 * requestInBackground on the worker thread and onResult on the UI thread, with results passed as
 * strings. A loading dialog showing SdkConfig2's loading text appears before execution and is
 * dismissed after the result or on cancellation. The constructor picks a platform ProgressDialog
 * or a LoadingDialog, and each later callback repeats the same test to choose which one to touch.
 */
package com.bw.gamecomb.lite.task2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bw.gamecomb.lite.SdkConfig2;
import com.bw.gamecomb.lite.util.LoadingDialog;
import com.bw.gamecomb.lite.util.Logger;

/**
 * 有进度条的异步任务库
 *
 */
public abstract class ProgressTask extends AsyncTask {

	// 上下文
	protected Context context;
	// 进度条
	protected ProgressDialog progressDialog;
	// true：使用自定义加载对话框
	protected boolean useCustomDialog;

	// 加载对话框  
	private LoadingDialog dialog = null;
	/**
	 * A ProgressDialog is built only when the custom dialog is off and the context is a live
	 * Activity; every other case goes to LoadingDialog.showLoading. An exception here is logged,
	 * and the dialog fields stay null.
	 */
	public ProgressTask(Context context, boolean useCustomDialog) {
		this.context = context;
		this.useCustomDialog = useCustomDialog;
		try {
			if (!useCustomDialog && isActivityAlive()) {
				// 加载框
				progressDialog = new ProgressDialog(context);
				// 圈圈效果
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// 对话框以外不消失
				progressDialog.setCancelable(false);
			}else{
				if(dialog == null){
					//加载框
					dialog = LoadingDialog.showLoading(context);
				}
			}
		} catch (Exception e) {
			Logger.info("new ProgressDialog error");
		}
	}

	/**
	 * 在异步线程中执行请求
	 * 
	 * @param params
	 * @return
	 */
	protected abstract String requestInBackground(String... params);

	/**
	 * 处理返回信息
	 * 
	 * @param result
	 */
	protected void onResult(String result) {
	}

	/**
	 * 判断activity是否还存活
	 * 
	 * @return
	 */
	protected boolean isActivityAlive() {
		try {
			// A context that is not an Activity makes the cast throw ClassCastException, which is
			// caught below and treated as not alive.
			if (!((Activity) context).isFinishing()) {
				return true;
			}
		} catch (Exception e) {
			Logger.error("mContext is not a Activity");
			return false;
		}
		return false;
	}

	/**
	 * 异步线程
	 * 
	 * @param params
	 * @return
	 */
	protected String runTask(String... params) {
		String postResult;
		try {
			// An exception from the subclass becomes the string "-1", the same failure code the
			// subclasses return.
			postResult = requestInBackground(params);
		} catch (Exception e) {
			e.printStackTrace();
			postResult = String.valueOf(-1);
		}
		return postResult;
	}

	/**
	 * 处理结果
	 * 
	 * @param result
	 */
	protected void handleResult(String result) {
		super.onPostExecute(result);
		try {
			// The dialog choice is evaluated again here rather than remembered. If the Activity
			// has finished since construction, the ProgressDialog branch is skipped.
			if (!useCustomDialog && isActivityAlive()) {
				// 加载框
				progressDialog.dismiss();
			}else{
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		} catch (Exception e) {
			Logger.info("onPostExecute defaultProgressDialog.dismiss() error");
		}
		try {
			// onResult runs only after the dialog is dismissed, and its exceptions are printed
			// rather than passed on.
			onResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新UI
	 * @param values
	 */
	protected void updateProgress(String... values) {
		super.onProgressUpdate(values);
		try {
			if (!useCustomDialog && values != null && values.length > 0
					&& isActivityAlive()) {
				// 加载框
				progressDialog.setMessage(values[0]);
			}else{
				dialog.setMessage(values[0]);
			}
		} catch (Exception e) {
			Logger.info("defaultProgressDialog.setMessage(values[0]) error");
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// 复制为String[]：原始类型的execute()传入的是Object[]
		return runTask(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		try {
			if (!useCustomDialog && isActivityAlive()) {
				//加载框
				progressDialog.dismiss();
			}else{
				dialog.dismiss();
			}
		} catch (Exception e) {
			Logger.info("onCancelled defaultProgressDialog.dismiss() error");
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because runTask returns a String, or null.
		handleResult((String)result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// The message comes from SdkConfig2.getLoadingText, chosen by status and language just
			// before the dialog is shown.
			if (!useCustomDialog && isActivityAlive()) {
				//加载框
				progressDialog.setMessage(SdkConfig2.getInstance()
						.getLoadingText());
				progressDialog.show();
			}else{
				dialog.setMessage(SdkConfig2.getInstance().getLoadingText());
				dialog.show();
			}
		} catch (Exception e) {
			Logger.info("defaultProgressDialog.setMessage error");
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((String[])values);
	}
}
