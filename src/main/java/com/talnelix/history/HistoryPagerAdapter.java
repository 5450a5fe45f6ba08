/*
 * Supplies two tab pages: position 0 is a HISTORY HistoryListFragment titled Recents, and every
 * other position gets a FAVORITES one titled Favorites, each built with two empty strings;
 * getCount limits positions to 0 and 1.
 */
package com.talnelix.history;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class HistoryPagerAdapter extends FragmentPagerAdapter 
{
	public HistoryPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int num)
	{
		if ( num == 0 )
			return HistoryListFragment.construct(HistoryManager.HistoryType.HISTORY, "", "");
		else
			return HistoryListFragment.construct(HistoryManager.HistoryType.FAVORITES, "", "");		
	}

	@Override
	public int getCount() 
	{
		return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int position) 
	{
		if ( position == 0 )
			return "Recents";
		else
			return "Favorites";
	}
}
