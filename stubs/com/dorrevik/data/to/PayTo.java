/*
 * Stand-in for the channel pay SDK's order (com.dorrevik.data.to.PayTo).
 */
package com.dorrevik.data.to;

public class PayTo {
    private String transNo;
    private String dcnPayCode;
    private String seqId;

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getDcnPayCode() {
        return dcnPayCode;
    }

    public void setDcnPayCode(String dcnPayCode) {
        this.dcnPayCode = dcnPayCode;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }
}
