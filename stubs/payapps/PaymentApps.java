/*
 * Shared part of the payment app stand-ins (Alipay PayTask, UnionPay UPPayAssistEx, WepayPlugin,
 * IpaynowPlugin). No payment app is on this machine: each answers at once, unpaid (cancel) unless a
 * test has called setPaidForTest(true); every answer is printed and kept in answers. An app started
 * for a result answers, as a real one does, through the starting activity's onActivityResult,
 * posted to the main thread.
 */
package payapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PaymentApps {
    private static boolean s_paid = false;
    public static final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

    /** Only a test's own call makes the payment apps answer paid. */
    public static void setPaidForTest(boolean paid) {
        s_paid = paid;
    }

    /** The app's answer: paidAnswer if paid, else unpaidAnswer. */
    public static String answer(String app, String paidAnswer, String unpaidAnswer) {
        String answer = s_paid ? paidAnswer : unpaidAnswer;
        System.out.println("PaymentApp " + app + ": " + answer);
        answers.add(app + ":" + answer);
        return answer;
    }

    public static void deliver(final Activity starter, final int requestCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    // Always RESULT_OK here; on Android the code is what the started app set,
                    // RESULT_CANCELED if none.
                    onResult.invoke(starter, requestCode, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
