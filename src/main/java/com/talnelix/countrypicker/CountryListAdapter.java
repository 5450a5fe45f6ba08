/*
 * Shows a list of Country objects as ListView rows, each row a layout looked up by name whose
 * TextView gets the country name. The constructor resolves the layout and view ids once. getView
 * inflates a row only when no recycled view is offered, and caches its TextView in a Cell tag so
 * that recycled rows skip the lookup.
 */
package com.talnelix.countrypicker;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CountryListAdapter extends BaseAdapter {

	private Context context;
	LayoutInflater inflater;
	List<Country> countries;
	private int mRowLayoutId;
	private int mTitleId;

	  public CountryListAdapter(Context context,List<Country> countries) {
	    this.context = context;
	    this.countries=countries;
	    inflater= (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    String packName = context.getPackageName();
	    Resources r = context.getResources();
	    // Ids are resolved by name in the app's own package, so the layout and view must exist
	    // under these exact names; getIdentifier gives 0 when a name is not found.
	    mRowLayoutId = r.getIdentifier("ercountryrow", "layout", packName);
	    mTitleId = r.getIdentifier("er_country_row_title", "id", packName);
	  }

	  @Override
	  public int getCount() {
		  return countries.size();
	  }

	  @Override
	  public Object getItem(int position) {
	    return null;
	  }

	  @Override
	  public long getItemId(int position) {
	    return 0;
	  }

	  static class Cell{
		  public TextView textView;
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  View newView = convertView;
		  Cell viewCell;
		  Country country = countries.get(position);
		  if (convertView == null)
		  {
			  viewCell = new Cell();
			  newView = inflater.inflate(mRowLayoutId, null);
			  viewCell.textView = (TextView)newView.findViewById(mTitleId);
			  newView.setTag(viewCell);
		  } else {
			  viewCell = (Cell) convertView.getTag();
		  }
		  viewCell.textView.setText(country.getName());
		  
		  return newView;
	  }
	}
