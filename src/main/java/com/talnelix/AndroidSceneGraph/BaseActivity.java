/*
 * Base screen for activities that host fragments: onCreate drops the window title, inflates a
 * layout looked up by resource name and tints its bar from an optional intent extra. Subclasses
 * swap fragments into the container with replaceFragment, or with moveToFragment when the step
 * should be undoable, and the bar's left button pops that back stack, finishing with
 * RESULT_CANCELED once it is empty.
 */
package com.talnelix.AndroidSceneGraph;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	public static final String EXTRA_BAR_COLOR = "barcolor";
	
	private TextView mTitle = null;
	private RelativeLayout mActionBar = null;
	private ImageButton mLeftButton = null;
	/**
	 * Set by loadLayout; both fragment methods depend on it, so they need loadLayout to have run
	 * first.
	 */
	private int mFragmentLayoutId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede loadLayout, because window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadLayout();

		Intent i = getIntent();
		Bundle b = i.getExtras();
		
		int defaultBarColor = Color.rgb(181,25,2);
		
		if ( b!=null && b.containsKey(EXTRA_BAR_COLOR) ) {
			defaultBarColor = b.getInt(EXTRA_BAR_COLOR, defaultBarColor);
		}
		
		if ( mActionBar != null ) {
			mActionBar.setBackgroundColor(defaultBarColor);
		}
		
		
	}
	
	/**
	 * A name that resolves to no view leaves its field null; onCreate and setTitle check for that.
	 */
	protected void loadLayout() {
		String packageName = getPackageName();
		Resources res = getResources();
		int viewId = res.getIdentifier("erbaseactivity", "layout", packageName);
		setContentView(viewId);
		mFragmentLayoutId = res.getIdentifier("erBaseActivityFragment", "id", packageName);
		int titleId = res.getIdentifier("erBaseActivityTitle", "id", packageName);
		mTitle = (TextView)findViewById(titleId);
		int actionBarId = res.getIdentifier("erActionBar", "id", packageName);
		mActionBar = (RelativeLayout)findViewById(actionBarId);
		int leftButtonId = res.getIdentifier("erLeftButton", "id", packageName);
		mLeftButton = (ImageButton)findViewById(leftButtonId);
		
		if ( mLeftButton != null) {
			mLeftButton.setOnClickListener(this);
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		if ( mTitle != null ) {
			mTitle.setText(title);
		}
		
		super.setTitle(title);
	}
	
	protected void replaceFragment(Fragment f) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(mFragmentLayoutId, f);
		ft.commit();
	}
	
	protected void moveToFragment(Fragment f) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// Only this back-stack entry lets onClick return to the previous fragment; replaceFragment
		// skips it.
		ft.addToBackStack(null);
		ft.replace(mFragmentLayoutId, f);
		ft.commit();
	}
	
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
    	
		// With nothing to pop, the left button leaves the activity instead.
		if ( fm.getBackStackEntryCount() == 0 ) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			fm.popBackStack();
		}

	}
	
}
