package com.cydevan.rcs.socialnetwork;

/**
 * One service's answer to a request: a result, or an error.
 */
public class SocialServiceResponse
{
    private final String mServiceName;
    private final SocialServiceObject mResult;
    private final Error mError;

    /**
     * serviceName says which service answered. Error stays null on success; result is whatever
     * that service gave back.
     */
    public SocialServiceResponse(String serviceName, SocialServiceObject result, Error error)
    {
        mServiceName = serviceName;
        mResult = result;
        mError = error;
    }

    public String serviceName()
    {
        return mServiceName;
    }

    public SocialServiceObject result()
    {
        return mResult;
    }

    /** null when the request succeeded. */
    public Error error()
    {
        return mError;
    }

    /**
     * An error carries only its code; ErrorCode tells a cancelled request from an ignored one.
     */
    public static class Error
    {
        public enum ErrorCode
        {
            /** The request was cancelled before the service answered. */
            SocialServiceErrorRequestCancelled,
            /** The service did not take the request (unknown or not logged in). */
            SocialServiceErrorIgnored
        }

        private final ErrorCode mCode;

        public Error(ErrorCode code)
        {
            mCode = code;
        }

        public ErrorCode code()
        {
            return mCode;
        }
    }
}
