package com.cydevan.rcs.socialnetwork;

/**
 * What a social service gives back for a request.
 */
public class SocialServiceObject
{
    /** The result of a post: the id the service gave the shared post. */
    public static class SocialSharingResult extends SocialServiceObject
    {
        /**
         * Set once in the constructor; sharedPostId returns it unchanged, and it may be null.
         */
        private final String mSharedPostId;

        public SocialSharingResult(String sharedPostId)
        {
            mSharedPostId = sharedPostId;
        }

        public String sharedPostId()
        {
            return mSharedPostId;
        }
    }
}
