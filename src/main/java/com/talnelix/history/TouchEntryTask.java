/*
 * Runs HistoryManager.touchEntry on AsyncTask's background thread using only the first parameter;
 * further parameters are ignored, and a call with none does nothing.
 */
package com.talnelix.history;

import android.os.AsyncTask;

public class TouchEntryTask extends AsyncTask<TouchEntryParam, Void, Void>
{
	@Override
	protected Void doInBackground(TouchEntryParam... params)
	{
		if (params.length == 0)
			return null;
		
		TouchEntryParam param = params[0];
		HistoryManager historyManager = HistoryManager.get(param.context);
	
		historyManager.touchEntry(param.mdUrl, param.zapUrl, param.historyType, param.date);
		
		return null;
	}
}
