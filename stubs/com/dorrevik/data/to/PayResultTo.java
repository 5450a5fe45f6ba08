/*
 * Stand-in for the pay SDK's server answer (com.dorrevik.data.to.PayResultTo): JSON
 * {code, info, seqId}, code 2000 = ok.
 */
package com.dorrevik.data.to;

public class PayResultTo {
    private int code;
    private String info;
    private String seqId;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public String getSeqId() {
        return seqId;
    }
}
