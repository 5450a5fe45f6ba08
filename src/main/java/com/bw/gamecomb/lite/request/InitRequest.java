/*
 * Sends the data type to the update-pay-info endpoint. It keeps the priority, limit and per-user
 * limit strings from the reply for the getters, and the result code comes from BaseRequest.
 */
package com.bw.gamecomb.lite.request;

import com.bw.gamecomb.lite.model.InitReq;
import com.bw.gamecomb.lite.model.InitResp;

public class InitRequest extends BaseRequest {

    String dataPriority;
    String dataLimit;
    String userDataLimit;

    /**
     * Each call overwrites the three fields; the return value is the code that post stored.
     */
    public int updatePayInfo(String dataType) throws Exception {
        InitReq req = new InitReq();
        req.setDataType(dataType);
        InitResp resp = (InitResp) post("/singleGame_updatePayInfo.do", req, InitResp.class);
        dataPriority = resp.getRespDataPriority();
        dataLimit = resp.getRespDataLimit();
        userDataLimit=resp.getRespDataUserLimit();
        return getCode();
    }

    public String getDataPriority() {
        return dataPriority;
    }

    public String getDataLimit() {
        return dataLimit;
    }

    public String getUserDataLimit() {
        return userDataLimit;
    }

}
