package com.talbemex.dms;

/**
 * Common DMS types. The audio profile sets how hard the audio readers listen; IDLE keeps the
 * detector running without detecting.
 */
public interface DMSIBase {

    /**
     * DMSManager starts at MEDIUM; readers read the current value through getAudioProfile.
     */
    enum DMS_PROFILES { IDLE, LOW, MEDIUM, HIGH }
}
