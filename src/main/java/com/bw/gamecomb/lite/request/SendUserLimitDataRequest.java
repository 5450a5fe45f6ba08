/*
 * Wraps a user-limit data string in a request model and posts it to the same upload-pay-result
 * path that SendResultRequest uses. It returns the code BaseRequest recorded.
 */
package com.bw.gamecomb.lite.request;

import com.bw.gamecomb.lite.model.SendUserLimitDataReq;
import com.bw.gamecomb.lite.model.SendUserLimitDataResp;

public class SendUserLimitDataRequest extends BaseRequest {

    public int uploadUserLimitData(String userLimitData) throws Exception {

        SendUserLimitDataReq req= new SendUserLimitDataReq(userLimitData);

        req.setUserLimitData(req.getUserLimitData());
        SendUserLimitDataResp  resp = (SendUserLimitDataResp) post("/singleGame_uploadPayResult.do", req, SendUserLimitDataResp.class);
        return getCode();
    }
}
