package com.talnelix.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talnelix.AndroidSceneGraph.BaseActivity;
import com.talnelix.history.HistoryManager.HistoryType;

public class HistoryActivity extends BaseActivity implements HistoryListFragment.OnHistoryEntrySelected {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	Fragment f = new HistoryFragment();
    	replaceFragment(f);
	}
	
	// Callback for HistoryListFragment when a history group is selected
	@Override
	public void historyGroupSelected(HistoryType t, String mdUrl, String parentTitle) {
    	// Each group selection pushes a new list fragment one level deeper, showing that group's
    	// children under its title.
    	Fragment f = HistoryListFragment.construct(t, mdUrl, parentTitle);
    	moveToFragment(f);		
	}

	
	// Callback for HistoryListFragment when a history entry with a 
	// zap link is selected (leaf)
	@Override
	public void historyLeafSelected(HistoryType t, String zapLink) {
	    Intent intent = new Intent();
	    // The caller receives the history type as an int plus the zap link, and reads them back
	    // under these two extra keys.
	    intent.putExtra("launchDeepLinkMethod", HistoryType.toInt(t));
	    intent.putExtra("launchDeepLink", zapLink);
	    setResult(RESULT_OK, intent);
	    finish();
	}
}
