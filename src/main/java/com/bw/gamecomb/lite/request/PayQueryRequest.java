/*
 * Posts a UserPayInfo to the pay-result query endpoint and returns the code BaseRequest recorded
 * from the reply, or -1 when the exchange failed.
 */
package com.bw.gamecomb.lite.request;

import com.bw.gamecomb.lite.model.ConfirmReq;
import com.bw.gamecomb.lite.model.ConfirmResp;
import com.bw.gamecomb.lite.model.UserPayInfo;

public class PayQueryRequest  extends BaseRequest {

	public int queryPayResult(final UserPayInfo userPayInfo) throws Exception {
        ConfirmReq req= new ConfirmReq();
        req.setUserPayInfo(userPayInfo);
        ConfirmResp  resp = (ConfirmResp) post("/singleGame_queryPayResult.do", req, ConfirmResp.class);
        return getCode();
    }
}
