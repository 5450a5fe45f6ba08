/*
 * Base for the SDK's background requests: it wraps a raw AsyncTask, shows a loading dialog while
 * the subclass's runTask runs off the main thread, then dismisses it and passes the string result
 * to onTaskResult. The Android callbacks delegate to protected hooks: doInBackground to
 * executeTask, onPostExecute to finishTask, onProgressUpdate to updateProgress. Each dialog step
 * chooses ProgressDialog or LoadingDialog by re-checking useCustomDialog and whether the context
 * is an unfinished Activity. Dialog and callback exceptions are caught and logged or printed.
 */
package com.bw.gamecomb.lite.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bw.gamecomb.lite.SdkConfig2;
import com.bw.gamecomb.lite.util.LoadingDialog;
import com.bw.gamecomb.lite.util.Logger;

public abstract class BwGcBaseTask extends AsyncTask {

	protected boolean useCustomDialog;
	protected Context context;
	/**
	 * Set by the constructor when the LoadingDialog path is chosen, and cleared after dismissal in
	 * finishTask.
	 */
	private LoadingDialog loadingDialog = null;
	protected ProgressDialog progressDialog;

	public BwGcBaseTask(Context mContext, boolean useCustomDialog) {
		this.context = mContext;
		this.useCustomDialog = useCustomDialog;
		try {
			// A ProgressDialog is used only when useCustomDialog is false and the context is a live Activity.
			// In every other case a LoadingDialog is shown.
			if (useCustomDialog==false&&isActivityAlive()) {
				this.progressDialog = new ProgressDialog(mContext);
				this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.progressDialog.setCancelable(false);
			}else if(loadingDialog == null) {
				this.loadingDialog = LoadingDialog.showLoading(mContext);
			}
		} catch (Exception e) {
			Logger.info("new ProgressDialog error");
		}
	}

	/**
	 * Gives false when the context is not an Activity (the failed cast is caught and logged) or
	 * when the Activity is finishing.
	 */
	protected boolean isActivityAlive(){
		boolean isAvailable = false;
		try {
			Activity activity = (Activity)context;
			isAvailable = !activity.isFinishing();
		} catch (Exception e) {
			Logger.error("mContext is not a Activity");
		}
		return isAvailable;
	}
	
	/**
	 * Runs on the background thread; each subclass here returns String.valueOf of an int result
	 * code, -1 on failure.
	 */
	protected abstract String runTask(String... params);

	protected void onTaskResult(String result) {

	}
	
	/**
	 * execute task
	 */
	protected String executeTask(String... params) {
		// Starts at "-1" so a runTask that throws yields the same failure code the subclasses use.
		String value = "-1";
		try {
			value = runTask(params);
		} catch (Exception e) {
			e.printStackTrace();
			value = String.valueOf(-1);
		}
		return value;
	}

	/**
	 * post result
	 */
	protected void finishTask(String result) {
		super.onPostExecute(result);
		try {
			// The branch is re-evaluated here rather than remembered from the constructor; the
			// null check covers a LoadingDialog that was never created or was already dismissed.
			if (useCustomDialog==false&&isActivityAlive()) {
				progressDialog.dismiss();
			}else{
				if(loadingDialog != null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		} catch (Exception e) {
			Logger.info("onPostExecute defaultProgressDialog.dismiss() error");
		}
		// The result is delivered only after the dialog is dismissed, and listener exceptions are
		// printed instead of propagated.
		try {
			onTaskResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * update progress dialog;can implemented by sub task for more power;
	 */
	protected void updateProgress(String... values) {
		super.onProgressUpdate(values);
		try {
			// When values is null or empty the else branch is taken and its values[0] access
			// throws, which the catch below logs.
			if (useCustomDialog==false&&values != null && values.length > 0&&isActivityAlive()) {
				progressDialog.setMessage(values[0]);
			}else{
				loadingDialog.setMessage(values[0]);
			}
		} catch (Exception e) {
			Logger.info("defaultProgressDialog.setMessage(values[0]) error");
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Copied into a String[]: execute(a, b) on the raw type passes an Object[].
		return executeTask(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		try {
			if (useCustomDialog==false&&isActivityAlive()) {
				progressDialog.dismiss();
			}else{
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			Logger.info("onCancelled defaultProgressDialog.dismiss() error");
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because doInBackground returns the String from executeTask.
		finishTask((String)result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (useCustomDialog==false&&isActivityAlive()) {
				// Both dialogs open with the configured loading text; BwPayTask re-sends it
				// through publishProgress.
				this.progressDialog.setMessage(SdkConfig2.getInstance().getLoadingText());
				this.progressDialog.show();
			} else {
				this.loadingDialog.setMessage(SdkConfig2.getInstance().getLoadingText());
				this.loadingDialog.show();
			}
		} catch (Exception e) {
			Logger.info("defaultProgressDialog.setMessage error");
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// The cast needs the runtime array to be a String[]; BwPayTask passes one through
		// publishProgress(new String[]{...}).
		updateProgress((String[])values);
	}
}
