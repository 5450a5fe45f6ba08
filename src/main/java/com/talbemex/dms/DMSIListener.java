package com.talbemex.dms;

/**
 * Receives a session's detections and status from DMSManager. Callbacks arrive on the reader's
 * detector thread.
 */
public interface DMSIListener {

    void onStatus(int status);

    /**
     * DMSManager calls this from audioMarks, after the payload cache check when new-only reporting
     * is on.
     */
    void onAudioWatermarkDetected(DMSMessage msg);

    void onImageWatermarkDetected(DMSMessage msg);

    void onImageBarcodeDetected(DMSMessage msg);

    void onImageQRCodeDetected(DMSMessage msg);

    void onError(int errorCode);

    void onWarning(int warningCode);
}
