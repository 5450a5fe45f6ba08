package com.talbemex.dms;

import android.content.Context;

/**
 * An audio input for a DMS session. DMSManager.openSession hands it the application context and
 * attaches it; startAudioSource/stopAudioSource call start/stop. The source delivers its audio
 * (16-bit PCM in the format below) to DMSManager.incomingAudioBufferBytes.
 */
public abstract class DMSIAudioSource {

    /**
     * openSession sets this to the application context before it calls attachToDMS; detachFromDMS
     * sets it back to null.
     */
    protected Context mAppContext;
    /**
     * The defaults describe 16 kHz mono 16-bit PCM: 16000 samples x 1 channel x 2 bytes = 32000
     * bytes per second.
     */
    private int mSampleRate = 16000;
    private int mNumChannels = 1;
    private int mBitsPerSample = 16;

    public abstract void start();

    public abstract void stop();

    /** A source can only run with the context the session gave it. */
    public boolean attachToDMS() {
        return mAppContext != null;
    }

    public void detachFromDMS() {
        mAppContext = null;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getNumChannels() {
        return mNumChannels;
    }

    public void setNumChannels(int numChannels) {
        mNumChannels = numChannels;
    }

    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    public void setBitsPerSample(int bitsPerSample) {
        mBitsPerSample = bitsPerSample;
    }
}
