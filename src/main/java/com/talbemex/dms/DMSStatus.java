package com.talbemex.dms;

/**
 * Status codes that readers and DMSManager report, with their descriptions.
 */
public final class DMSStatus {

    /** A reader found marks; sent with the DMSMessage that carries them. */
    public static final int DMS_STATUS_MARKS = 100;
    /** A reader's per-buffer report (DMSDiagnostics info), a warning when it carries an error. */
    public static final int DMS_STATUS_READER_INFO = 10000;

    /**
     * The constructor is private; only the constants and getStatusDescription are meant to be
     * used.
     */
    private DMSStatus() {
    }

    /**
     * This never returns null: any other code gives "Unknown status " plus the number, for example
     * "Unknown status 7".
     */
    public static String getStatusDescription(int code) {
        switch (code) {
            case DMS_STATUS_MARKS:
                return "Marks detected";
            case DMS_STATUS_READER_INFO:
                return "Reader status report";
            default:
                return "Unknown status " + code;
        }
    }
}
