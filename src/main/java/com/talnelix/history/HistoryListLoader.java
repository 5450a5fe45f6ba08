/*
 * Loads history rows for one type and parent from HistoryManager on a background thread, and
 * reloads whenever HistoryManager reports a change. It registers as a change listener when loading
 * starts and unregisters on reset. Every start forces a fresh load instead of delivering a kept
 * result.
 */
package com.talnelix.history;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import com.talnelix.history.HistoryManager.HistoryType;
import com.talnelix.history.HistoryManager.Row;

import java.util.List;

public class HistoryListLoader extends AsyncTaskLoader<List<Row>> implements HistoryManager.ChangeListener {

	private Context mContext = null;

	private HistoryType mHistoryType = HistoryType.HISTORY;

	private String mParent = "";

	public HistoryListLoader(Context context, HistoryType t, String parent) {
		super(context);

		mContext = context;
		mHistoryType = t;
		mParent = parent;

	}

	@Override
	public List<Row> loadInBackground() {

		return HistoryManager.get(mContext).getMetadata(mHistoryType, mParent);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		HistoryManager.get(mContext).registerChangeListener(this);

		forceLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		HistoryManager.get(mContext).unregisterChangeListener(this);
	}

	@Override
	public void onChange() {
		// onContentChanged is posted to the main looper because Loader methods must run on the
		// main thread, whatever thread delivered the change.
		Handler mainHandler = new Handler(mContext.getMainLooper());
		mainHandler.post(new Runnable() {			
			@Override
			public void run() {
				onContentChanged();				
			}
		});
	}
}
