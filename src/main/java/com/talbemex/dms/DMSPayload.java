package com.talbemex.dms;

/**
 * A detected watermark payload; the value is the reader's payload text (the audio reader's
 * "cpm_path").
 */
public class DMSPayload {

    /**
     * DMSManager's payload cache compares this value, so equal values count as one detection.
     */
    private final String mValue;

    public DMSPayload(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
