/*
 * Supplies three image buttons as ViewPager pages, one per drawable looked up by name in the
 * constructor, each forwarding clicks to the given listener.
 */
package com.talnelix.AndroidSceneGraph;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class HowToUseAdapter extends PagerAdapter {

	private View.OnClickListener mClickListener = null;
	private int mInstructionTab1 = 0;
	private int mInstructionTab2 = 0;
	private int mInstructionTab3 = 0;
	
	public HowToUseAdapter(View.OnClickListener listener, Activity activity) {
		mClickListener = listener;
		String packageName = activity.getPackageName();
		Resources res = activity.getResources();
		mInstructionTab1 = res.getIdentifier("erinfopage1", "drawable", packageName);
		mInstructionTab2 = res.getIdentifier("erinfopage2", "drawable", packageName);
		mInstructionTab3 = res.getIdentifier("erinfopage3", "drawable", packageName);
	}
	
	@Override
	public int getCount() {
		// Fixed at three to match the switch in instantiateItem and the last-page check in
		// HowToUseActivity.
		return 3;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageButton img = new ImageButton(container.getContext());
		
		img.setOnClickListener(mClickListener);
		// Clearing the default button background leaves only the instruction image visible.
		img.setBackgroundDrawable(null);
		// The position travels in the tag so the shared listener can tell which page was tapped.
		img.setTag(Integer.valueOf(position));
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		switch(position) {
		case 0:
			img.setImageResource(mInstructionTab1);
			break;
		case 1:
			img.setImageResource(mInstructionTab2);
			break;
		case 2:
			img.setImageResource(mInstructionTab3);
			break;
		}
		
		container.addView(img);
		return img;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View)object;
		container.removeView(v);
	}
}
