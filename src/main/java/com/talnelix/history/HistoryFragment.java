/*
 * Hosts the history screen. It inflates a layout found by name and, when that layout holds a
 * ViewPager with the named id, fills the pager with pages from HistoryPagerAdapter. The pager uses
 * the child fragment manager, and the activity title is set on each resume.
 */
package com.talnelix.history;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class HistoryFragment extends Fragment {

	public HistoryFragment() {
	    // Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

	    // Inflate the layout for this fragment
		String packName = getActivity().getPackageName();
    	Resources r = getActivity().getResources();
    	int fragmentLayoutId     = r.getIdentifier("erhistoryfragment", "layout", packName);

		View v = inflater.inflate(fragmentLayoutId, container, false);
		int erPagerId     = r.getIdentifier("erHistoryFragmentPager", "id", packName);
		ViewPager locViewPager     = (ViewPager) v.findViewById(erPagerId);
		// If the layout has no view with this id, no adapter is set and the layout is shown
		// without pages.
		if (locViewPager != null) {
			 locViewPager.setAdapter(new HistoryPagerAdapter(getChildFragmentManager()));
		}
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		getActivity().setTitle("My Zaps");
	}
}
