/*
 * Stand-in for the pay SDK's pay channel (com.dorrevik.data.to.PayChannelTo).
 */
package com.dorrevik.data.to;

public class PayChannelTo {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
