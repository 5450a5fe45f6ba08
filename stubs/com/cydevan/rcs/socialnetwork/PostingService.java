/*
 * Stand-in for the Facebook and Weibo SDKs' posting services behind BaseSocialService. The social
 * networks are not part of this project: the login always succeeds, and a post answers (later, on
 * the main thread, as a network answer would) with a post id made from the service and the text
 * posted.
 */
package com.cydevan.rcs.socialnetwork;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.Map;

class PostingService extends BaseSocialService {
    private final String mName;
    private boolean mLoggedIn = false;

    PostingService(String name) {
        mName = name;
    }

    @Override
    public String serviceName() {
        return mName;
    }

    @Override
    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    @Override
    public void login(LoginCallback callback, Map<String, String> permissions) {
        mLoggedIn = true;
        callback.onCompleted(mName.toLowerCase(Locale.ROOT) + "-user", true);
    }

    @Override
    public void startRequest(SocialServiceRequest request, final RequestCallback callback) {
        SocialServiceRequest.SocialSharingRequest sharing = (SocialServiceRequest.SocialSharingRequest) request;
        String mention = sharing.mention(mName);
        String post = (mention != null ? mention + " " : "") + sharing.text() + " " + sharing.url();
        final String postId = mName.toLowerCase(Locale.ROOT) + "-" + Integer.toHexString(post.hashCode());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new SocialServiceResponse(mName, new SocialServiceObject.SocialSharingResult(postId), null));
            }
        });
    }
}
