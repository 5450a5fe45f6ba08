/*
 * Keeps the social services by name and sends one request to several of them. Each request gets a
 * PendingRequest slot per service name. Unknown or logged-out services are answered at once with
 * an Ignored error, and the rest answer through their callbacks. When every slot is filled, the
 * callback gets the whole array in the order the names were given. Pausing or destroying fills any
 * slots still open with a cancelled error, which completes those requests.
 */
package com.cydevan.rcs.socialnetwork;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The social services the sharing view offers. startRequest sends one request to several of them
 * and reports all their responses at once; requests still open when the activity pauses are
 * reported as cancelled.
 */
public class SocialServiceManager
{
    /**
     * onStarted comes before any response, even when every service is answered at once.
     */
    public interface Callback
    {
        public void onStarted(SocialServiceRequest request);
        public void onCompleted(SocialServiceResponse[] responses);
    }

    /** Which of the view's services ("Facebook", "Weibo", "Others": the system's share) are offered. */
    public static final Map<String, Boolean> sServiceConfigurationInfo = new HashMap<String, Boolean>();

    /**
     * A LinkedHashMap keeps the order of addService, so getServiceNames gives Facebook, then
     * Weibo.
     */
    private final Map<String, BaseSocialService> mServices = new LinkedHashMap<String, BaseSocialService>();
    private final List<PendingRequest> mPendingRequests = new ArrayList<PendingRequest>();

    public SocialServiceManager(Activity activity)
    {
        addService(new PostingService("Facebook"));
        addService(new PostingService("Weibo"));
        // "Others" is marked as offered but has no entry in mServices, so a request naming it is
        // answered with Ignored.
        sServiceConfigurationInfo.put("Others", Boolean.TRUE);
    }

    private void addService(BaseSocialService service)
    {
        mServices.put(service.serviceName(), service);
        // The map is static, so each new manager writes the same entries again.
        sServiceConfigurationInfo.put(service.serviceName(), Boolean.TRUE);
    }

    public int numOfServices()
    {
        return mServices.size();
    }

    public String[] getServiceNames()
    {
        return mServices.keySet().toArray(new String[0]);
    }

    public BaseSocialService getSocialServiceForName(String serviceName)
    {
        return mServices.get(serviceName);
    }

    /** A service that is unknown or not logged in answers with an Ignored error. */
    public void startRequest(SocialServiceRequest request, String[] serviceNames, Callback callback)
    {
        PendingRequest pending = new PendingRequest(serviceNames, callback);
        // Listed before any answer, because answers given at once in the loop may complete the
        // request and remove it from this list.
        mPendingRequests.add(pending);
        callback.onStarted(request);
        for (int i = 0; i < serviceNames.length; i++)
        {
            // A final copy of the loop index, so the callback fills the right slot.
            final int index = i;
            BaseSocialService service = mServices.get(serviceNames[i]);
            if (service == null || !service.isLoggedIn())
            {
                pending.answer(i, new SocialServiceResponse.Error(SocialServiceResponse.Error.ErrorCode.SocialServiceErrorIgnored));
            }
            else
            {
                service.startRequest(request, new BaseSocialService.RequestCallback() {
                    @Override
                    public void onCompleted(SocialServiceResponse response) {
                        pending.answer(index, response);
                    }
                });
            }
        }
    }

    public void onResume()
    {
    }

    public void onPause()
    {
        cancelPendingRequests();
    }

    public void onDestroy()
    {
        cancelPendingRequests();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (BaseSocialService service : mServices.values())
        {
            service.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void cancelPendingRequests()
    {
        // Iterates over a copy, because completing a request removes it from mPendingRequests
        // during the loop.
        for (PendingRequest pending : new ArrayList<PendingRequest>(mPendingRequests))
        {
            // Every slot is offered a cancel, but slots already answered keep their response
            // because answer ignores them.
            for (int i = 0; i < pending.mResponses.length; i++)
            {
                pending.answer(i, new SocialServiceResponse.Error(SocialServiceResponse.Error.ErrorCode.SocialServiceErrorRequestCancelled));
            }
        }
    }

    /** One request's responses, filled in as the services answer; the first answer per service counts. */
    private class PendingRequest
    {
        private final String[] mServiceNames;
        private final SocialServiceResponse[] mResponses;
        private final Callback mCallback;
        /**
         * The number of slots still unfilled; reaching zero completes the request.
         */
        private int mLeft;

        PendingRequest(String[] serviceNames, Callback callback)
        {
            mServiceNames = serviceNames;
            mResponses = new SocialServiceResponse[serviceNames.length];
            mCallback = callback;
            mLeft = serviceNames.length;
        }

        void answer(int index, SocialServiceResponse.Error error)
        {
            answer(index, new SocialServiceResponse(mServiceNames[index], null, error));
        }

        void answer(int index, SocialServiceResponse response)
        {
            // Only the first answer per slot counts; a late response after a cancel, or a second
            // cancel, is dropped here.
            if (mResponses[index] != null)
            {
                return;
            }
            mResponses[index] = response;
            // Example: with two names, mLeft starts at 2; the first answer leaves 1, and the
            // second reaches 0 and reports both responses.
            if (--mLeft == 0)
            {
                mPendingRequests.remove(this);
                mCallback.onCompleted(mResponses);
            }
        }
    }
}
