/*
 * Builds in code a full-screen view that asks for a date of birth and, when required, a gender.
 * The view starts hidden, and the setters shape it before show(). Clicks come back to onClick,
 * which either cancels the query or works out the age in whole years. It then passes the age, the
 * date as yyyy-MM-dd and the gender tag to the query set through setHandle.
 */
package com.cydevan.rcs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callaria.popcorn.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * The age and gender query's full-screen view, built in code: a title, the date of birth, the
 * gender when the query requires it, OK and, when the query is cancellable, Cancel. It stays
 * hidden until show(); the answer goes back to the query through onCompleted or onCancel.
 */
public class AgeGenderQueryUI extends RelativeLayout implements View.OnClickListener
{
    /**
     * Stays null until setHandle; onClick calls it without a check, so the handle must be set
     * before the view is shown.
     */
    private AgeGenderQuery m_query = null;
    /**
     * Read by onClick to decide whether OK needs a gender choice.
     */
    private boolean m_requiresGender = false;

    final TextView m_title;
    final DatePicker m_dateOfBirth;
    final RadioGroup m_gender;
    final Button m_ok;
    final Button m_cancel;

    public AgeGenderQueryUI(Context context)
    {
        super(context);
        setVisibility(View.GONE);
        // Black with alpha 0xE0 (224 of 255), so the game shows faintly through.
        setBackgroundColor(0xE0000000);
        // Covers the game: touches outside the controls stop here.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);

        m_title = new TextView(context);
        m_title.setTextSize(22);
        box.addView(m_title);

        m_dateOfBirth = new DatePicker(context);
        // Stops dates in the future from being picked, so the computed age is never below zero.
        m_dateOfBirth.setMaxDate(System.currentTimeMillis());
        box.addView(m_dateOfBirth);

        m_gender = new RadioGroup(context);
        m_gender.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden until setRequiresGender(true) shows it.
        m_gender.setVisibility(View.GONE);
        addGender(context, R.string.age_gender_male, "male");
        addGender(context, R.string.age_gender_female, "female");
        box.addView(m_gender);

        LinearLayout buttons = new LinearLayout(context);
        m_cancel = addButton(buttons, android.R.string.cancel);
        // Hidden until setCancellable(true); the constructor adds Cancel before OK, so it sits on
        // the left.
        m_cancel.setVisibility(View.GONE);
        m_ok = addButton(buttons, android.R.string.ok);
        box.addView(buttons);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(box, lp);
        // Runs after the radio buttons are added, so the loop in setTextColor reaches them too.
        setTextColor(255, 255, 255, 255);
    }

    private void addGender(Context context, int label, String gender)
    {
        RadioButton choice = new RadioButton(context);
        choice.setText(label);
        // The tag is the string onClick passes back as the gender, whatever the label's language.
        choice.setTag(gender);
        m_gender.addView(choice);
    }

    private Button addButton(LinearLayout buttons, int label)
    {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(this);
        buttons.addView(button);
        return button;
    }

    void setHandle(AgeGenderQuery query)
    {
        m_query = query;
    }

    public void show()
    {
        setVisibility(View.VISIBLE);
    }

    public void setCancellable(boolean cancellable)
    {
        m_cancel.setVisibility(cancellable ? View.VISIBLE : View.GONE);
    }

    public void setRequiresGender(boolean requiresGender)
    {
        m_requiresGender = requiresGender;
        m_gender.setVisibility(requiresGender ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String text)
    {
        m_title.setText(text);
    }

    public void setTextColor(int r, int g, int b, int a)
    {
        // Color.argb takes alpha first, unlike this method's parameter order.
        int color = Color.argb(a, r, g, b);
        m_title.setTextColor(color);
        for (int i = 0; i < m_gender.getChildCount(); i++)
        {
            ((RadioButton) m_gender.getChildAt(i)).setTextColor(color);
        }
    }

    public void setButtonTextColor(int r, int g, int b, int a)
    {
        m_ok.setTextColor(Color.argb(a, r, g, b));
        m_cancel.setTextColor(Color.argb(a, r, g, b));
    }

    /** Tints the buttons; their pressed and focused states stay apart. */
    public void setHighlightColor(int r, int g, int b, int a)
    {
        // MULTIPLY darkens the background drawable by the color, so its state images keep their
        // shading.
        m_ok.getBackground().setColorFilter(Color.argb(a, r, g, b), PorterDuff.Mode.MULTIPLY);
        m_cancel.getBackground().setColorFilter(Color.argb(a, r, g, b), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onClick(View button)
    {
        if (button == m_cancel)
        {
            m_query.onCancel();
            return;
        }
        String gender = "";
        if (m_requiresGender)
        {
            // With nothing checked the id is -1 (View.NO_ID), and findViewById returns null for
            // it.
            View chosen = m_gender.findViewById(m_gender.getCheckedRadioButtonId());
            // OK waits until a required gender is chosen.
            if (chosen == null) return;
            gender = (String) chosen.getTag();
        }
        int year = m_dateOfBirth.getYear();
        // DatePicker months are zero-based (January is 0), which the comparison below and the
        // month + 1 in the output both assume.
        int month = m_dateOfBirth.getMonth();
        int day = m_dateOfBirth.getDayOfMonth();
        // Whole years: one less while this year's birthday is still ahead.
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        // Example: today is 10 March 2024 (month 2) and the birth date is 1 May 2000 (month 4);
        // 2024 - 2000 gives 24, and since 2 < 4 the age becomes 23.
        if (today.get(Calendar.MONTH) < month || (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day))
        {
            age--;
        }
        // Locale.US keeps the digits ASCII whatever the device's locale; the month is shifted back
        // to 1–12 here.
        m_query.onCompleted(age, String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day), gender);
    }
}
