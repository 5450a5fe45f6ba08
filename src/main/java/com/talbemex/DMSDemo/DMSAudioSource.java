/*
 * Connects the DMS framework's audio source interface to DMSAudioService. start() binds to the
 * service asynchronously, and the connection callback configures the service and starts recording
 * according to the state the service reports. stop() unbinds, releases the service and signals the
 * end of the microphone media to DMSManager. The format getters and setters only pass through to
 * DMSIAudioSource.
 */
package com.talbemex.DMSDemo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.talbemex.dms.DMSIAudioSource;
import com.talbemex.dms.DMSManager;

public class DMSAudioSource extends DMSIAudioSource {
    
    private static final String TAG = "DMSAudioSource";
    /**
     * Sample rate in Hz, given to the service as both the only allowed rate and the preferred one.
     */
    private int mDesiredSampleRate = 16000;
    
    // mErrorMicInit is true when there is an error getting the MIC
    private boolean mErrorMicInit = false;
    
    private DMSAudioServiceListener mDMSAudioServiceListener;
    private DMSAudioService.AudioServiceClientBinder mAudioService;
    // True from a successful bindService until stop() unbinds
    private volatile boolean mBound = false;
    private ServiceConnection mAudioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "Service is disconnected");
            // Only the reference is cleared; mBound stays true, so a later stop() still unbinds.
            mAudioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A connection that arrives after stop() has cleared mBound is ignored.
            if(!mBound) {
                return;
            }
            mAudioService = (DMSAudioService.AudioServiceClientBinder) service;
            Log.i(TAG, "Service has been connected in state: " + mAudioService.getAudioState().name());
            switch(mAudioService.getAudioState()) {
                case UNINITIALIZED:
                    DMSAudioConfiguration config = new DMSAudioConfiguration(1, 1);
                    int[] rates = {mDesiredSampleRate};
                    config.setSampleRates(rates);
                    config.preferredSampleRate(mDesiredSampleRate);
                    // The listener is created and registered only when initialization succeeds;
                    // otherwise recording is not started.
                    if(mAudioService.initialize(config)) {
                        mDMSAudioServiceListener = new DMSAudioServiceListener(config);
                        mAudioService.addListener(mDMSAudioServiceListener);
                        mAudioService.startRecording();
                    }
                    break;
                // A service that is already initialized or stopped only resumes recording, and no
                // listener is created on these paths.
                case INITIALIZED:
                    mAudioService.startRecording();
                    break;
                case STOPPED:
                    mAudioService.startRecording();
                    break;
                // A service that is already recording or in transition is left as it is.
                default: //Nothing to do
            }
        }
    };
    
    /**
     * The method will start the MIC
     */
    @Override
    public void start() {
        try {
            Intent audioServiceIntent = new Intent(mAppContext, DMSAudioService.class);
            // Binding is asynchronous; mAudioService stays null until onServiceConnected runs, so
            // stop() called before then only unbinds, and a connection arriving later is ignored.
            mBound = mAppContext.bindService(audioServiceIntent, mAudioServiceConnection, Context.BIND_AUTO_CREATE); 
        } catch(Throwable t) {
            // mBound is not updated when bindService throws, so stop() will not unbind for this
            // attempt.
            mErrorMicInit = true;
            Log.e("DMSAudioSource", "Error opening audio capture", t);
        }
        
        // Called whether or not binding succeeded.
        DMSManager.getInstance().audioMediaFileBegin("Microphone");
    }

    /**
     * Stops the microphone
     */
    @Override
    public void stop() {
        if(mAudioServiceConnection != null) {
            if(mBound) {
                // Unbinding happens only when bindService succeeded; calling unbindService for a
                // connection that never bound throws.
                mAppContext.unbindService(mAudioServiceConnection);
                mBound = false;
            }
        }
        if(mAudioService != null) {
            mAudioService.release();
            // Cleared after release so that a second stop() does not release the service again.
            mAudioService = null;
        }
        DMSManager.getInstance().audioMediaFileEnd("Microphone");
        Log.v("DMSAudioSource", "stop--");
    }
    
    /**
     * This override and each one below only delegate to DMSIAudioSource.
     */
    @Override
    public boolean attachToDMS() {
        return super.attachToDMS();
    }
    
    @Override
    public void detachFromDMS() {
        super.detachFromDMS();
    }

    @Override
    public int getSampleRate() {
        return super.getSampleRate();
    }

    @Override
    public void setSampleRate(int sampleRate) {
        super.setSampleRate(sampleRate);
    }

    @Override
    public int getNumChannels() {
        return super.getNumChannels();
    }

    @Override
    public void setNumChannels(int numChannels) {
        super.setNumChannels(numChannels);    
    }

    @Override
    public int getBitsPerSample() {
        return super.getBitsPerSample();
    }

    @Override
    public void setBitsPerSample(int bitsPerSample) {
        super.setBitsPerSample(bitsPerSample);
    }
}
