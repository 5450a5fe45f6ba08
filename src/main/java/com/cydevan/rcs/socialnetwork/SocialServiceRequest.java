package com.cydevan.rcs.socialnetwork;

import java.util.Map;

/**
 * A request to the social services.
 */
public class SocialServiceRequest
{
    /** Shares a text with a link and an image; serviceMentions holds per service an account to mention. */
    public static class SocialSharingRequest extends SocialServiceRequest
    {
        /**
         * This is the only sharing type a request can name.
         */
        public enum SharingType
        {
            SHARING_TYPE_VIDEO
        }

        private final String mTitle;
        /**
         * Unlike the other fields this one is not final, so setText can replace the text after the
         * request is built.
         */
        private String mText;
        private final String mUrl;
        private final String mImageURL;
        private final Map<String, String> mServiceMentions;

        public SocialSharingRequest(SharingType type, String title, String text, String url, String imageURL, Map<String, String> serviceMentions)
        {
            mTitle = title;
            mText = text;
            mUrl = url;
            mImageURL = imageURL;
            // The caller's map is kept as passed, not copied, so later changes to it show through
            // mention.
            mServiceMentions = serviceMentions;
        }

        public String title()
        {
            return mTitle;
        }

        public String text()
        {
            return mText;
        }

        public void setText(String text)
        {
            mText = text;
        }

        public String url()
        {
            return mUrl;
        }

        public String imageURL()
        {
            return mImageURL;
        }

        /** The account to mention on the named service, or null. */
        public String mention(String serviceName)
        {
            // The request must be built with a non-null map before this is called; a service with
            // no entry gives null.
            return mServiceMentions.get(serviceName);
        }
    }
}
