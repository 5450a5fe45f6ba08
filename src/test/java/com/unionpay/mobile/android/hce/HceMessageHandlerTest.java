/*
 * Robolectric test that feeds numbered messages to HceSession's handler and checks the state they
 * leave behind: the initialized flag and step, the per-package records, the session trackers, and
 * the list of updated packages.
 */
package com.unionpay.mobile.android.hce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HceMessageHandlerTest {
    /**
     * Idling the main looper runs the handler before send returns, so assertions see the result;
     * this relies on the handler being bound to the main looper.
     */
    private static void send(HceSession session, int what, Object obj) {
        session.handler.obtainMessage(what, obj).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * reserved is derived from result, so the test can check that it is copied as its own field.
     */
    private static Bundle result(String pkgName, boolean success, String result) {
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", pkgName);
        bundle.putBoolean("success", success);
        bundle.putString("result", result);
        bundle.putString("reserved", result + "-reserved");
        return bundle;
    }

    @Test
    public void sessionMessagesUpdateThePackageRecords() {
        HceSession session = new HceSession();
        send(session, 2001, null);
        assertTrue(session.initialized);
        assertEquals(1, session.step);

        // A result for an unknown package makes its record.
        send(session, 2003, result("bank.a", true, "R1"));
        PackageRecord record = session.packageRecords.get("bank.a");
        assertEquals("R1", record.result);
        assertEquals("R1-reserved", record.reserved);
        assertTrue(record.loaded);

        // A failed result keeps the earlier values.
        send(session, 2003, result("bank.a", false, "R2"));
        assertEquals("R1", session.packageRecords.get("bank.a").result);

        // Closing marks the record and the session tracker.
        session.sessionTrackers.put("bank.a", new SessionTracker());
        send(session, 2006, "bank.a");
        assertTrue(session.packageRecords.get("bank.a").closed);
        assertTrue(session.sessionTrackers.get("bank.a").closed);

        send(session, 2002, "bank.b");
        // Both 2003 results, including the failed one, and the 2006 close each add bank.a; 2002
        // adds bank.b; 2001 adds nothing.
        assertEquals(Arrays.asList("bank.a", "bank.a", "bank.a", "bank.b"), session.updatedPackages);
    }
}
