package com.talbemex.dms;

/**
 * One detection as a reader reports it: the payload, the name of the reader that found it and
 * the reader's detection index.
 */
public class DMSMessage {

    private final DMSPayload mPayload;
    private final String mReaderName;
    private final int mIndex;

    public DMSMessage(DMSPayload payload, String readerName, int index) {
        mPayload = payload;
        mReaderName = readerName;
        mIndex = index;
    }

    public DMSPayload getPayload() {
        return mPayload;
    }
}
