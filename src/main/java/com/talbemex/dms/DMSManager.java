package com.talbemex.dms;

import android.content.Context;
import android.util.Log;

import com.talbemex.dms.camerasettings.CameraSettingsKB;
import com.talbemex.dms.camerasettings.DMSKBParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs DMS sessions: creates the readers from a JSON config, opens a session with a listener,
 * diagnostics and an audio source, passes the source's audio to the enabled readers and their
 * detections to the listener.
 *
 * Readers config: {"readers":[{"class":"com.talbemex.dms.audioreader.DMSIAudioNative",
 * "name":"...", "options":{...}}]}; every entry names a DMSIBaseReader subclass.
 */
public class DMSManager {

    private static final String TAG = "DMSManager";
    private static final String OPTION_CAMERA_KB_JSON = "DMSManagerCameraKbJson";

    /**
     * getInstance creates this lazily under the class lock; a single manager is shared by all
     * readers and sources.
     */
    private static DMSManager sInstance;

    private final List<DMSIBaseReader> mReaders = new ArrayList<DMSIBaseReader>();
    /**
     * The payload values already reported. This set has its own lock so that audioMarks never
     * takes the manager lock on a detector thread.
     */
    private final Set<String> mAudioPayloadCache = new HashSet<String>();
    private Map<String, Object> mOptions = new HashMap<String, Object>();
    /**
     * This is volatile because setAudioProfile and getAudioProfile run without the manager lock,
     * from app and reader threads.
     */
    private volatile DMSIBase.DMS_PROFILES mAudioProfile = DMSIBase.DMS_PROFILES.MEDIUM;
    private boolean mNewDetectionsOnly;
    private boolean mSessionOpen;
    private DMSIListener mListener;
    private DMSDiagnostics mDiagnostics;
    private DMSIAudioSource mAudioSource;
    private CameraSettingsKB mCameraSettingsKB;

    public static synchronized DMSManager getInstance() {
        if (sInstance == null) {
            sInstance = new DMSManager();
        }
        return sInstance;
    }

    /** With true, each audio payload reaches the listener once until clearAudioPayloadCache. */
    public synchronized void reportNewDetectionsOnly(boolean newOnly) {
        mNewDetectionsOnly = newOnly;
    }

    /**
     * Creates the readers the config names. A config that is not such JSON, names no reader or
     * names a class that is not a reader is refused, and the readers stay as they were.
     */
    public synchronized boolean loadReadersConfigFromJSONString(String config) {
        // Readers are built into a local list first, so a failure partway through leaves mReaders
        // untouched.
        List<DMSIBaseReader> readers = new ArrayList<DMSIBaseReader>();
        try {
            JSONArray entries = new JSONObject(config).getJSONArray("readers");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // asSubclass throws ClassCastException for a class that is not a reader;
                // newInstance needs a public no-argument constructor.
                DMSIBaseReader reader = Class.forName(entry.getString("class"))
                        .asSubclass(DMSIBaseReader.class).newInstance();
                reader.initWithJSONDictionary(entry);
                readers.add(reader);
            }
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "Bad readers config: " + e);
            return false;
        }
        // An empty "readers" array is refused like bad JSON and keeps the old readers.
        if (readers.isEmpty()) {
            return false;
        }
        mReaders.clear();
        mReaders.addAll(readers);
        return true;
    }

    public void setAudioProfile(DMSIBase.DMS_PROFILES profile) {
        mAudioProfile = profile;
    }

    DMSIBase.DMS_PROFILES getAudioProfile() {
        return mAudioProfile;
    }

    public synchronized void setOptions(Map<String, Object> options) {
        // The options are copied, so later changes to the caller's map do not reach the next
        // openSession.
        mOptions = new HashMap<String, Object>(options);
    }

    /**
     * Opens the session: reads the camera KB option, gives the audio source (may be null) the
     * application context and starts the readers. Fails when no readers are loaded or the
     * source cannot attach.
     */
    public synchronized boolean openSession(Context context, DMSIListener listener, DMSDiagnostics diagnostics,
            DMSIAudioSource audioSource) {
        if (mReaders.isEmpty()) {
            return false;
        }
        // The KB is read only here; one that fails to parse is logged and does not stop the
        // session.
        Object kb = mOptions.get(OPTION_CAMERA_KB_JSON);
        if (kb != null) {
            try {
                mCameraSettingsKB = new DMSKBParser().initWithJson(kb.toString());
            } catch (Exception e) {
                Log.e(TAG, "Camera KB not loaded: " + e);
            }
        }
        if (audioSource != null) {
            // The context is set before attachToDMS, which succeeds only when it is non-null.
            // Using the application context keeps the source from holding an Activity.
            audioSource.mAppContext = context.getApplicationContext();
            if (!audioSource.attachToDMS()) {
                return false;
            }
        }
        // These are stored only after the source attached, so a refused session leaves the
        // previous listener, diagnostics and source in place.
        mListener = listener;
        mDiagnostics = diagnostics;
        mAudioSource = audioSource;
        for (DMSIBaseReader reader : mReaders) {
            reader.start();
        }
        mSessionOpen = true;
        return true;
    }

    /** Enables the readers and starts the audio source; nothing before a session is open. */
    public synchronized void startAudioSource() {
        if (!mSessionOpen || mAudioSource == null) {
            return;
        }
        // Readers are enabled before the source starts, so its first buffers are not skipped.
        for (DMSIBaseReader reader : mReaders) {
            reader.readerEnable(true);
        }
        mAudioSource.start();
    }

    /** Stops the audio source and disables the readers; nothing before a session is open. */
    public synchronized void stopAudioSource() {
        if (!mSessionOpen || mAudioSource == null) {
            return;
        }
        // The source stops before the readers are disabled, so the readers still take its last
        // buffers.
        mAudioSource.stop();
        for (DMSIBaseReader reader : mReaders) {
            reader.readerEnable(false);
        }
    }

    /** Lets payloads that were already reported reach the listener again. */
    public void clearAudioPayloadCache() {
        synchronized (mAudioPayloadCache) {
            mAudioPayloadCache.clear();
        }
    }

    /** The audio source's entry: numBytes of 16-bit PCM for the enabled readers. */
    public void incomingAudioBufferBytes(byte[] audio, int numBytes) {
        // The loop runs over a copy taken under the lock, so a config reload on another thread
        // cannot break it.
        for (DMSIBaseReader reader : readers()) {
            if (reader.isEnabled()) {
                reader.incomingAudioBuffer(audio, numBytes);
            }
        }
    }

    public void audioMediaFileBegin(String name) {
        // The field is read once, so the null check and the call use the same object.
        DMSDiagnostics diagnostics = mDiagnostics;
        if (diagnostics != null) {
            diagnostics.onAudioFileBegin(name);
        }
    }

    public void audioMediaFileEnd(String name) {
        DMSDiagnostics diagnostics = mDiagnostics;
        if (diagnostics != null) {
            diagnostics.onAudioFileEnd(name);
        }
    }

    void audioMarks(DMSMessage message) {
        // The field is read once, so the null check and the call use the same listener.
        DMSIListener listener = mListener;
        if (listener == null) {
            return;
        }
        synchronized (mAudioPayloadCache) {
            // add returns false for a payload already seen. Every payload is recorded, but a
            // repeat is dropped only with new-only on: with it on, payload "A" arriving twice
            // reaches the listener once; with it off, twice.
            if (!mAudioPayloadCache.add(message.getPayload().getValue()) && mNewDetectionsOnly) {
                return;
            }
        }
        listener.onAudioWatermarkDetected(message);
    }

    void audioStatus(int status, DMSDiagnostics.AudioReaderInfo info) {
        DMSDiagnostics diagnostics = mDiagnostics;
        if (diagnostics != null) {
            diagnostics.onAudioResult(info);
        }
        DMSIListener listener = mListener;
        if (listener != null && info.Error != null) {
            listener.onWarning(status);
        }
    }

    /**
     * This returns a copy, so callers can iterate without holding the manager lock.
     */
    private synchronized List<DMSIBaseReader> readers() {
        return new ArrayList<DMSIBaseReader>(mReaders);
    }
}
