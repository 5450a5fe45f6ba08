package com.talnelix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.talnelix.countrypicker.Country;
import com.talnelix.countrypicker.CountryListAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The age gate in front of sharing: asks once for the date of birth and the country, keeps them,
 * and answers the age rules from them. Without an answer every rule refuses.
 */
public class AgeCheck {

	public interface CheckCompleteListener {
		void onAgeCheckComplete();
	}

	/**
	 * The answer persists under this file and these keys, so renaming any of them makes every user
	 * answer again.
	 */
	private static final String PREFS = "erAgeCheck";
	private static final String KEY_YEAR = "birthyear";
	private static final String KEY_MONTH = "birthmonth";
	private static final String KEY_DAY = "birthday";
	private static final String KEY_COUNTRY = "country";
	private static final int GLOBAL_MIN_AGE = 13;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static int res(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static boolean needsAgeCheck(Context context) {
		SharedPreferences p = prefs(context);
		// Year and country decide whether an answer exists; OK writes all four keys together.
		return !p.contains(KEY_YEAR) || !p.contains(KEY_COUNTRY);
	}

	/** Full years from the kept date of birth to today. */
	private static int getAge(Context context) {
		SharedPreferences p = prefs(context);
		// The month is 0-based, as DatePicker and Calendar both give it, so the two compare
		// directly; day falls back to 1.
		int month = p.getInt(KEY_MONTH, 0), day = p.getInt(KEY_DAY, 1);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - p.getInt(KEY_YEAR, 0);
		// A birthday not yet reached this year takes off one year. Born on day 15 of month 5 and
		// checked on day 14 of month 5, the year difference drops by one.
		if (now.get(Calendar.MONTH) < month
				|| (now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}

	public static boolean isUnder13(Context context) {
		// With no answer this counts as under 13, so callers refuse by default.
		return needsAgeCheck(context) || getAge(context) < GLOBAL_MIN_AGE;
	}

	/**
	 * True when the kept age reaches the minimum given for the kept country (ISO code key); a
	 * country not in the map needs the global minimum of 13.
	 */
	public static boolean isPermittedForAgeSet(Context context, Map<String, Integer> minAgeForCountry) {
		if (needsAgeCheck(context)) {
			return false;
		}
		Integer min = minAgeForCountry.get(prefs(context).getString(KEY_COUNTRY, ""));
		// A country mapped to 16 needs age 16; an unmapped one needs 13.
		return getAge(context) >= (min != null ? min : GLOBAL_MIN_AGE);
	}

	/**
	 * The dialog that asks for the date of birth and the country; OK stays disabled until a
	 * country is picked, and only OK keeps the answer and calls the listener.
	 */
	public static Dialog getAgeCheckDialog(final Context context, final CheckCompleteListener listener) {
		final Dialog dialog = new Dialog(context);
		// Resources are looked up by name at run time, so the app must ship these names;
		// getIdentifier gives 0 for a missing one.
		dialog.setTitle(res(context, "erAgeCheckTitle", "string"));
		dialog.setContentView(res(context, "eragecheck", "layout"));

		final DatePicker date = (DatePicker) dialog.findViewById(res(context, "erAgeCheckDate", "id"));
		// No birth date after today can be picked, so the computed age is never negative.
		date.setMaxDate(System.currentTimeMillis());
		final TextView chosen = (TextView) dialog.findViewById(res(context, "erAgeCheckCountry", "id"));
		final Button ok = (Button) dialog.findViewById(res(context, "erAgeCheckOK", "id"));
		ok.setEnabled(false);

		final List<Country> countries = Country.getAllCountries();
		// This one-element array lets the click listener store the picked code. It stays null
		// until a country is picked, which is why OK starts disabled.
		final String[] code = new String[1];
		ListView list = (ListView) dialog.findViewById(res(context, "erAgeCheckCountryList", "id"));
		list.setAdapter(new CountryListAdapter(context, countries));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				code[0] = countries.get(position).getCode();
				chosen.setText(countries.get(position).getName());
				ok.setEnabled(true);
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the answer is stored before the listener runs
				// and reads it.
				prefs(context).edit()
						.putInt(KEY_YEAR, date.getYear())
						.putInt(KEY_MONTH, date.getMonth())
						.putInt(KEY_DAY, date.getDayOfMonth())
						.putString(KEY_COUNTRY, code[0])
						.commit();
				dialog.dismiss();
				listener.onAgeCheckComplete();
			}
		});
		return dialog;
	}

	public static Dialog getAgeCheckFailedDialog(Context context) {
		return new AlertDialog.Builder(context)
				.setTitle(res(context, "erAgeCheckFailedTitle", "string"))
				.setMessage(res(context, "erAgeCheckFailed", "string"))
				.setPositiveButton(res(context, "erOK", "string"), null)
				.create();
	}
}
