/*
 * Captures microphone audio on a dedicated worker thread and hands each filled slice of a shared
 * byte buffer to registered listeners. Public calls from other threads only write a requested
 * state (RECORD, STOP). The worker loop reads the state on each pass, performs the matching
 * AudioRecord action and writes the resulting state (RECORDING, STOPPED, UNINITIALIZED). The owner
 * must start the thread after construction, and release() ends it by interrupting and joining
 * before freeing the recorder.
 */
package com.talbemex.DMSDemo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import com.talbemex.DMSDemo.DMSAudioService.DMS_AudioState;

import java.util.List;

public class DMSAudioServiceThread extends Thread {
    private static final String TAG = "DMSAudioServiceThread";

    private DMSAudioConfiguration mConfiguration;
    /**
     * Volatile so a state written by a caller thread is seen by the worker loop on its next pass,
     * and the other way round.
     */
    private volatile DMSAudioService.DMS_AudioState mState = DMSAudioService.DMS_AudioState.UNINITIALIZED;
    /**
     * Iterated under a lock on the list itself, so code that adds or removes listeners has to lock
     * the same list object.
     */
    private List<DMSAudioServiceListenerBase> mListeners;

    private AudioRecord mRecorder;
    // Recording state machine; runs until the thread is interrupted
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            android.os.Process
            .setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            DMSAudioServiceThread.this.currentThread().setName(
            "DMSAudioServiceThread");
            
            // One buffer serves the thread's whole lifetime, and listeners receive it by
            // reference, so a slice they keep is overwritten once the write offset wraps back to
            // it.
            byte[] buffer = new byte[mConfiguration.getBufferSize()];
            int offsetInBytes = 0, sizeInBytes = 0;
            sizeInBytes = mConfiguration.getPeriodicNotificationSize();
            boolean forever = true;
            while(forever && !DMSAudioServiceThread.interrupted())
            {
                switch(getAudioState()) {
                    case STOPPED:
                    case INITIALIZED:
                        sleepThread(200);
                        break;
                    case RECORD:
                        // Starting takes two passes: this pass only creates the recorder, and the
                        // next pass, finding it non-null, calls startRecording.
                        if(mRecorder == null) {
                            mRecorder = new AudioRecord(AudioSource.MIC, mConfiguration.getSampleRate(), mConfiguration.getChannels(),
                                        AudioFormat.ENCODING_PCM_16BIT, mConfiguration.getBufferSize());
                        } else {
                            try {
                                mRecorder.startRecording();
                            } catch(IllegalStateException ex) {
                                Log.e(DMSAudioServiceThread.TAG, "Couldn't get AudioRecord instance");
                                // The broken recorder is dropped and the thread waits idle until
                                // recording is requested again.
                                mRecorder.release();
                                mRecorder = null;
                                setAudioState(DMS_AudioState.STOPPED);
                                break;
                            }
                            setAudioState(DMS_AudioState.RECORDING);
                        }
                        break;
                    case RECORDING:
                        // Fills sizeInBytes bytes at the current offset. A negative return is an
                        // AudioRecord error code, which sends the loop into RESET to rebuild the
                        // recorder.
                        int returnLength = mRecorder.read(buffer, offsetInBytes, sizeInBytes);
                        if(returnLength < 0) {
                            setAudioState(DMS_AudioState.RESET);
                        } else {
                            synchronized (mListeners) {
                                for(int i=0; i < mListeners.size() ; i++){
                                    if(mListeners.get(i)!=null){
                                        mListeners.get(i).onUpdateBuffer(buffer, offsetInBytes, sizeInBytes);
                                    }
                                }
                            }
                            // Advances one slice per read, e.g. with a 4096-byte buffer and
                            // 1024-byte notifications the offsets run 0, 1024, 2048, 3072, then
                            // back to 0.
                            offsetInBytes += sizeInBytes;
                            if(offsetInBytes >= buffer.length) {
                                offsetInBytes = 0;
                            }
                        }
                        break;
                    case STOP:
                        try {
                            mRecorder.stop();
                        } catch(IllegalStateException ex) {
                            // A failed stop leaves the state UNINITIALIZED, which startRecording
                            // will not leave.
                            setAudioState(DMS_AudioState.UNINITIALIZED);
                            break;
                        }
                        setAudioState(DMS_AudioState.STOPPED);
                        break;
                    case RESET:
                        try {
                            mRecorder.stop();
                        } catch(IllegalStateException ex) {
                            setAudioState(DMS_AudioState.UNINITIALIZED);
                            mRecorder = null;
                            break;
                        }
                        mRecorder.release();
                        mRecorder = null;
                        // After a read error the recorder is torn down and the thread pauses 250
                        // ms. Recording is then requested again through RECORD unless the state
                        // has become STOP during the pause.
                        sleepThread(250);
                        if(getAudioState() != DMS_AudioState.STOP) {
                            setAudioState(DMS_AudioState.RECORD);
                        }
                    break;
                }
            }
            // Reached only after an interrupt ends the loop.
            setAudioState(DMS_AudioState.DESTROYED);
        }
    };

    private void sleepThread(long sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            // Keeps release()'s interrupt, so the loop ends instead of spinning.
            Thread.currentThread().interrupt();
        }
    }

    public DMSAudioService.DMS_AudioState getAudioState() {
        synchronized (mState) {
            return mState;
        }
    }

    private void setAudioState(DMSAudioService.DMS_AudioState state) {
        synchronized (mState) {
            mState = state;
        }
    }

    public void startRecording() {
        DMS_AudioState audioState = getAudioState();
        // Recording can be requested only from an idle state, and a call in any other state is
        // ignored. The worker performs the actual start on a later pass.
        if(audioState == DMS_AudioState.STOPPED || audioState == DMS_AudioState.INITIALIZED) {
            setAudioState(DMS_AudioState.RECORD);
        }
    }

    public void stopRecording() {
        // Only an active recording can be stopped. The worker then stops the recorder and reports
        // STOPPED.
        if(getAudioState() == DMS_AudioState.RECORDING) {
            setAudioState(DMS_AudioState.STOP);
        }
    }

    public void release() {
        // The loop has no case for UNINITIALIZED, so the worker stops acting on the recorder even
        // before it sees the interrupt.
        setAudioState(DMS_AudioState.UNINITIALIZED);
        try {
            this.interrupt();
            // The worker is waited for, so the recorder is not freed under a read in progress.
            join();
            if(mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        } catch (IllegalStateException | InterruptedException ex) {
            //Something got wrong
        }
    }

    /**
     * No recorder is created here, and the thread does not run until the owner calls start().
     */
    public DMSAudioServiceThread(DMSAudioConfiguration config, List<DMSAudioServiceListenerBase> listeners) {
        mConfiguration = config;
        setAudioState(DMS_AudioState.INITIALIZED);
        mListeners = listeners;
    }

    @Override
    public void run() {
        // A Thread built without a Runnable does nothing in super.run(), so the work is done by
        // mRunnable.
        super.run();
        mRunnable.run();
    }
}
