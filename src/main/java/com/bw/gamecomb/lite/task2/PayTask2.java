/*
 * Queries a pay result for the stored UserPayInfo through PayQueryRequest on a background thread,
 * with the loading dialog shown. It then reports the code and the server message to
 * PayCallback.onFinished on the UI thread. The code crosses threads as a decimal string and is
 * parsed back before the callback.
 */
package com.bw.gamecomb.lite.task2;

import android.content.Context;

import com.bw.gamecomb.lite.model.UserPayInfo;
import com.bw.gamecomb.lite.request.PayQueryRequest;

public class PayTask2  extends ProgressTask {

    private PayQueryRequest request;
    private UserPayInfo userPayInfo;
    private PayCallback listener;

    public interface PayCallback {
        public void onFinished(int status, String message);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param userPayInfo
     * @param listener
     */
    public PayTask2(Context context,UserPayInfo  userPayInfo, PayCallback listener) {
        super(context, true);
        this.listener = listener;
        this.userPayInfo =userPayInfo;
        request = new PayQueryRequest();
    }

    @Override
    protected String requestInBackground(String... params) {
        // -1 covers an exception thrown by the query; a failed HTTP exchange also yields -1
        // through BaseRequest.
        int ret = -1;
        try {
            ret = request.queryPayResult(userPayInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return String.valueOf(ret);
    }

    @Override
    protected void onResult(String result) {
        // With a null listener the query still runs, but nothing is reported.
        if (listener != null) {
            Integer status = Integer.valueOf(result);
            listener.onFinished(status, request.getMsg());
        }
    }
}
