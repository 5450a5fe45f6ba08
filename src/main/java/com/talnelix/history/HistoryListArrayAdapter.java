/*
 * Shows HistoryManager rows with a title, an icon and a zap button that appears only for entries
 * that carry a zap URL. Rows arrive through setData, which triggers a redraw. While drawing, a row
 * whose metadata is dirty asks HistoryManager to refresh it, and mRefreshed keeps a URL already
 * sent from being sent again.
 */
package com.talnelix.history;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelix.history.HistoryManager.Entry;
import com.talnelix.history.HistoryManager.Row;

import java.util.HashSet;
import java.util.List;

public class HistoryListArrayAdapter extends BaseAdapter {

	private List<Row> mData = null;
	private Activity mActivity = null;
	private int mLayoutId = 0;
	private int mTitleId  = 0;
	private int mIconId   = 0;
	private int mZapButtonId = 0;
	
	/**
	 * Grows with each refreshItem call and is never cleared here; getView skips the refresh when
	 * the row's metadata url is already in it.
	 */
	private HashSet<String> mRefreshed = new HashSet<String>();
	
	public HistoryListArrayAdapter(Activity activity) {
		mActivity = activity;
		
		String packName = mActivity.getPackageName();
    	Resources r = mActivity.getResources();
    	mLayoutId = r.getIdentifier("erhistorylistview", "layout", packName);
    	mTitleId  = r.getIdentifier("erHistoryTitle", "id", packName);
    	mIconId   = r.getIdentifier("erHistoryIcon", "id", packName);
    	mZapButtonId = r.getIdentifier("erZapButton", "id", packName);	
	}
	

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? 0 : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		if (convertView == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			convertView = inflater.inflate(mLayoutId, null, true);
		}
		
		// set data in the row
		final HistoryManager.Row item = mData.get(position);
		if (item.metadata.dirty && !mRefreshed.contains(item.metadata.url)) {
			refreshItem(item.entry);
		} else {
			Log.e("ASG", "NOT REDOING " +item.metadata.url );
		}
		
		TextView title = (TextView) convertView.findViewById(mTitleId);
		title.setText(item.metadata.hierarchyTitle);
		
		ImageView icon = (ImageView) convertView.findViewById(mIconId);
		HistoryManager.get(mActivity).setIconOnImageView(icon,item.metadata.url);
		
		ImageView zapbutton = (ImageView) convertView.findViewById(mZapButtonId);
		// An empty zap URL marks a group row. The button is set to GONE, so it also takes no space
		// in the row.
		zapbutton.setVisibility(item.entry.zapUrl.length() > 0 ? View.VISIBLE : View.GONE );
		
		return convertView;
	}
	
	public void setData(List<HistoryManager.Row> rows) {
		mData = rows;
		// notifyDataSetChanged makes the list call getCount and getView again; passing null
		// empties the list because getCount then gives 0.
		notifyDataSetChanged();
	}

	public void refreshItem(Entry e) {
		mRefreshed.add(e.metadataUrl);
		HistoryManager.get(mActivity).refreshMetadata(e);
	}
}
