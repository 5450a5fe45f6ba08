package com.talbemex.dms;

/**
 * One detection as a reader reports it: the payload it carries.
 */
public class DMSMessage {

    /**
     * This is final; DMSManager's cache keys on this payload's value.
     */
    private final DMSPayload mPayload;

    public DMSMessage(DMSPayload payload, String readerName, int index) {
        mPayload = payload;
    }

    public DMSPayload getPayload() {
        return mPayload;
    }
}
