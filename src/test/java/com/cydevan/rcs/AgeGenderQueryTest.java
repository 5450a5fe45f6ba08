/*
 * Tests the age and gender prompt that the engine opens through AgeGenderQuery. One helper builds
 * and shows a query and finds its AgeGenderQueryUI on the root view group. Another sets the UI's
 * date picker a given number of years and days back from today. Pressing OK or Cancel removes the
 * view and posts onNativeCompleted or onNativeCancel, with the query's handle, to the engine
 * thread; the tests read the result from EngineCalls.calls.
 */
package com.cydevan.rcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.cydevan.fusion.EngineCalls;
import com.cydevan.fusion.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AgeGenderQueryTest {

    @Before
    public void launch() {
        Robolectric.buildActivity(CydevanUnityActivity.class).setup();
        EngineCalls.calls.clear();
    }

    /** The engine's query, set up and shown; returns its view on the root view group. */
    private static AgeGenderQueryUI ask(long handle, boolean requiresGender) {
        AgeGenderQuery query = new AgeGenderQuery(handle);
        query.setTitleText("Your birthday");
        query.setRequiresGender(requiresGender);
        query.setCancellable(true);
        query.setHighlightColor(255, 200, 0, 255);
        query.show();
        ViewGroup root = Globals.getRootViewGroup();
        // show is expected to add the UI on top of the root group, so it is the last child.
        AgeGenderQueryUI ui = (AgeGenderQueryUI) root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, ui.getVisibility());
        return ui;
    }

    /** Born this many years ago, plus some days. */
    private static String bornAgo(AgeGenderQueryUI ui, int years, int days) {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -years);
        // Positive days move the birthday later; with years 20 and days 1, the date is the day
        // after today, 20 years back.
        born.add(Calendar.DAY_OF_MONTH, days);
        ui.m_dateOfBirth.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        // %tF gives the yyyy-MM-dd form that the engine call carries.
        return String.format(Locale.US, "%tF", born);
    }

    /** Waits for what was posted to the engine's thread. */
    private static String engineCall() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Globals.runOnGLThread(new Runnable() { public void run() { done.countDown(); } });
        done.await(5, TimeUnit.SECONDS);
        // Returns only the latest call, or null if none was made, so a null means the UI posted
        // nothing.
        return EngineCalls.calls.isEmpty() ? null : EngineCalls.calls.get(EngineCalls.calls.size() - 1);
    }

    @Test
    public void answeredAndCancelledQueriesReachTheEngine() throws Exception {
        AgeGenderQueryUI ui = ask(7, true);
        String born = bornAgo(ui, 20, 1);
        ui.m_ok.performClick();
        // A required gender not chosen yet: the query waits.
        assertNull(engineCall());
        // Child 1 of the gender group is expected to stand for female.
        ui.m_gender.getChildAt(1).performClick();
        ui.m_ok.performClick();
        // The age is 19 and not 20, because a birthday set one day later than today's date has not
        // been reached yet this year.
        assertEquals("onNativeCompleted(7, 19, " + born + ", female)", engineCall());
        assertNull(ui.getParent());

        ui = ask(8, false);
        ui.m_cancel.performClick();
        assertEquals("onNativeCancel(8)", engineCall());
        assertNull(ui.getParent());
    }

    @Test
    public void ageCountsTheBirthdayReachedToday() throws Exception {
        AgeGenderQueryUI ui = ask(9, false);
        String born = bornAgo(ui, 20, 0);
        ui.m_ok.performClick();
        // With no gender required the last field is empty, and a birthday exactly 20 years ago
        // today already counts as 20.
        assertEquals("onNativeCompleted(9, 20, " + born + ", )", engineCall());
    }
}
