/*
 * Lists one level of history rows for a history type and parent, loaded by a HistoryListLoader
 * into a HistoryListArrayAdapter. onCreate reads back the arguments set by construct and then
 * starts loader 0, whose results and resets feed the adapter. A click hands control to the host
 * activity through OnHistoryEntrySelected. A row without a zap URL opens its children under its
 * metadata URL, while a row with one is a leaf.
 */
package com.talnelix.history;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.talnelix.history.HistoryManager.HistoryType;
import com.talnelix.history.HistoryManager.Row;

import java.util.List;

/**
 * Fragment for showing a list of history entries
 *
 */
public class HistoryListFragment extends ListFragment implements LoaderCallbacks<List<Row>> {

	HistoryListArrayAdapter mAdapter = null;
	
	public static final String EXTRA_RECENTS_TYPE 	= "recentstype";
	public static final String EXTRA_PARENT 		= "parent";
	public static final String EXTRA_PARENT_TITLE 	= "parenttitle";

	private HistoryType mHistoryType = HistoryType.HISTORY;
	private String mParent 	   = ""; // parent for loader
	private String mParentTitle= "";

	/**
	 * Values travel in an arguments bundle rather than constructor fields, so they survive the
	 * framework recreating the fragment.
	 */
	public static HistoryListFragment construct(HistoryType t, String parent, String parentTitle) {
		Bundle b = new Bundle();
		b.putInt(EXTRA_RECENTS_TYPE,  HistoryType.toInt(t));
		b.putString(EXTRA_PARENT, parent);
		b.putString(EXTRA_PARENT_TITLE, parentTitle);
		HistoryListFragment f = new HistoryListFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b.containsKey(EXTRA_RECENTS_TYPE))
			mHistoryType = HistoryType.fromInt(b.getInt(EXTRA_RECENTS_TYPE));
		if (b.containsKey(EXTRA_PARENT))
			mParent = b.getString(EXTRA_PARENT);
		if (b.containsKey(EXTRA_PARENT_TITLE))
			mParentTitle = b.getString(EXTRA_PARENT_TITLE);

		mAdapter = new HistoryListArrayAdapter(getActivity());
		setListAdapter(mAdapter);

		// initLoader reuses an existing loader with id 0 or calls onCreateLoader. That call
		// captures the type and parent read just above, so the argument reads must come first.
		getLoaderManager().initLoader(0, null, this);		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
	}
	
	@Override
	public void onResume() {
		if (mParentTitle.length() > 0)
			getActivity().setTitle(mParentTitle);

		super.onResume();
	}
	
	@Override
	public Loader<List<Row>> onCreateLoader(int id, Bundle args) {
		return new HistoryListLoader(getActivity(), mHistoryType, mParent);
	}

	@Override
	public void onLoaderReset(Loader<List<Row>> loader) {
		mAdapter.setData(null);		
	}

	@Override
	public void onLoadFinished(Loader<List<Row>> loader, List<Row> data) {
		mAdapter.setData(data);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// getItemAtPosition goes through the adapter's getItem, which returns the Row at that
		// position.
		Row r = (Row) l.getItemAtPosition(position);

		try {
			OnHistoryEntrySelected s = (OnHistoryEntrySelected) getActivity();

			if (r.entry.zapUrl.length() == 0) {
				// History group
				s.historyGroupSelected(r.entry.historyType,r.entry.metadataUrl, r.metadata.hierarchyTitle);
			} else {
				// History leaf
				s.historyLeafSelected(r.entry.historyType, r.entry.zapUrl);
			}
		} catch (ClassCastException e) {
			// If the host activity does not implement the interface, the click only prints the
			// stack trace and nothing else happens.
			e.printStackTrace();
		}
	}

	/**
	 * The calling activity must implement the methods in this interface to 
	 * support hierarchical selection of history entries
	 *
	 */
	public interface OnHistoryEntrySelected {
		public void historyGroupSelected(HistoryType t, String mdUrl, String parentTitle);
		public void historyLeafSelected(HistoryType t, String zapUrl);
	}
}
