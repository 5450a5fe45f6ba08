package com.talbemex.dms.barcodereader;

/**
 * Base of a decoded QR code result; subclasses keep the code text and read it.
 */
public class QRCodeResolver {

    /**
     * This base stores nothing; subclasses keep the code text themselves.
     */
    public QRCodeResolver(String code) {
    }
}
