/*
 * Posts a string of user pay records to the upload-pay-result endpoint and returns the code
 * BaseRequest recorded, or -1 when the exchange failed.
 */
package com.bw.gamecomb.lite.request;

import com.bw.gamecomb.lite.model.SendResultReq;
import com.bw.gamecomb.lite.model.SendResultResp;

public class SendResultRequest  extends BaseRequest{
	
	public int uploadPayResult(String userPayInfos) throws Exception {

        SendResultReq req= new SendResultReq();
        req.setUserPayInfos(userPayInfos);
        SendResultResp  resp = (SendResultResp) post("/singleGame_uploadPayResult.do", req, SendResultResp.class);
        return getCode();
    }

}
