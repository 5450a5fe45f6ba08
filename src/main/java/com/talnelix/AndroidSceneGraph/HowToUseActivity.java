/*
 * Shows the three how-to pages in a ViewPager whose pages are buttons reporting back to this
 * activity; tapping a page moves to the next one, and tapping the last one closes the screen.
 */
package com.talnelix.AndroidSceneGraph;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

public class HowToUseActivity extends Activity implements View.OnClickListener {

	private HowToUseAdapter mAdapter = null;
	private ViewPager mPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		String packageName = getPackageName();
		Resources res = getResources();
		int viewId = res.getIdentifier("erhowtoview", "layout", packageName);
		setContentView(viewId);

		mAdapter = new HowToUseAdapter(this, this);
		int pagerId = res.getIdentifier("erHowToViewPager", "id", packageName);
		mPager = (ViewPager)findViewById(pagerId);
		mPager.setAdapter(mAdapter);
	}

	public void onClick(View v) {
		// The adapter tags each page button with its Integer position, so position 2 is the last
		// of its three pages.
		int position = (Integer)v.getTag();
		if ( position == 2 ) {
			finish();
		} else {
			mPager.setCurrentItem(position+1, true);
		}
	}

}
