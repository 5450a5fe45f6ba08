package com.talbemex.dms;

import org.json.JSONObject;

/**
 * A reader that DMSManager creates from its readers config. The manager starts it when a session
 * opens, enables it while the audio source runs and passes it the audio; the reader reports its
 * marks and status back through DMS_Notify_Marks and DMS_Notify_Status.
 */
public abstract class DMSIBaseReader {

    /** The reader's name from its config entry ("name"); the class name when none is given. */
    protected String name;
    protected boolean mReportReaderInfoDiagnostics;
    /**
     * This is volatile because the manager sets it under its lock while incomingAudioBufferBytes
     * reads it without that lock.
     */
    private volatile boolean mEnabled;

    public void initWithJSONDictionary(JSONObject jsonConfig) {
        name = jsonConfig.optString("name", getClass().getSimpleName());
    }

    public abstract void start();

    public abstract void stop();

    /**
     * startAudioSource and stopAudioSource call this; audio reaches the reader only while it is
     * true.
     */
    protected void readerEnable(boolean enable) {
        mEnabled = enable;
    }

    boolean isEnabled() {
        return mEnabled;
    }

    /** Audio for the reader (16-bit PCM bytes); readers that take no audio ignore it. */
    public void incomingAudioBuffer(byte[] buffer, int len) {
    }

    protected DMSIBase.DMS_PROFILES getAudioProfile() {
        return DMSManager.getInstance().getAudioProfile();
    }

    /**
     * The message goes through the manager's payload cache, which may drop a repeated payload.
     */
    protected void DMS_Notify_Marks(int status, DMSMessage message) {
        DMSManager.getInstance().audioMarks(message);
    }

    /**
     * Diagnostics get every report; the listener hears of one, as a warning, only when info
     * carries an error.
     */
    protected void DMS_Notify_Status(int status, DMSDiagnostics.AudioReaderInfo info) {
        DMSManager.getInstance().audioStatus(status, info);
    }
}
