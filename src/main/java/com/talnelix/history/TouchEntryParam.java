/*
 * Bundles a context with the arguments of HistoryManager.touchEntry so that TouchEntryTask can
 * carry them to its background thread as one object.
 */
package com.talnelix.history;

import android.content.Context;

import java.util.Date;

// Parameters passed to TouchEntryTask
public class TouchEntryParam {
	public Context context;
	public String mdUrl;
	public String zapUrl;
	public HistoryManager.HistoryType historyType;
	public Date date;
	
	public TouchEntryParam(Context context, String mdUrl, String zapUrl, HistoryManager.HistoryType historyType, Date date)
	{
		this.context = context;
		this.mdUrl = mdUrl;
		this.zapUrl = zapUrl;
		this.historyType = historyType;
		this.date = date;
	}
}
