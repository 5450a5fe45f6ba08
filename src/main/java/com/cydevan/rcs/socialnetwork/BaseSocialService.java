package com.cydevan.rcs.socialnetwork;

import android.content.Intent;

import java.util.Map;

/**
 * One social network the sharing view can post to.
 */
public abstract class BaseSocialService
{
    public interface LoginCallback
    {
        public void onCompleted(String identifier, boolean success);
    }

    public interface RequestCallback
    {
        public void onCompleted(SocialServiceResponse response);
    }

    /**
     * This name is the key in SocialServiceManager's map and in the names passed to startRequest,
     * so it must be unique and must not change.
     */
    public abstract String serviceName();

    /**
     * When this is false, SocialServiceManager answers Ignored and never calls startRequest.
     */
    public abstract boolean isLoggedIn();

    /** Logs the user in; permissions are name/value pairs of what to ask for. */
    public abstract void login(LoginCallback callback, Map<String, String> permissions);

    /** Sends the request; the callback gets the service's response later, on the main thread. */
    public abstract void startRequest(SocialServiceRequest request, RequestCallback callback);

    /** Results of the service's own screens (e.g. its login) come back through the activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
