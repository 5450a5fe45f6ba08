package com.talbemex.dms.imagereader;

import com.talbemex.dms.DMSPayload;

/**
 * A payload that an image reader found, handed to the resolver.
 */
public class Payload extends DMSPayload {

    /**
     * Adds no state; the type marks a payload as one an image reader found.
     */
    public Payload(String value) {
        super(value);
    }
}
