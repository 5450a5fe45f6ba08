/*
 * Stand-in for the GCM client library's intent service (com.google.android.gcm). Google Cloud
 * Messaging is not part of this project: this plain IntentService only routes the two intents
 * that Android delivers from GCM to the app's callbacks: REGISTRATION (extras "registration_id",
 * "unregistered" or "error") and RECEIVE (the message, with its extras).
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (INTENT_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (INTENT_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            // Every error reaches onError here, unlike the GCM library, which offers
            // SERVICE_NOT_AVAILABLE to onRecoverableError and retries.
            if (error != null) {
                onError(context, error);
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        }
    }
}
